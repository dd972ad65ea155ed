/**
 * 游戏对象: one object of a pool (the player, player shots, enemies, enemy bullets, item drops
 * and explosions). A pooled slot is placed and started by spawn and freed by reset.
 */
public class Sprite
{
	public int x, y;
	public int dx, dy;
	public boolean active;
	public boolean dying;
	public int hp;
	public int score;
	public int type;
	public int kind;
	public int variant;
	public int spawnRow;
	public int scriptRow;
	public int scriptStep;
	public int stepTick;
	public int frame;
	public int counter;
	public int timer;
	public int shotTimer;
	public int index;
	public int link;
	public boolean boss;
	public int power;
	public int speed;
	public int damage;
	public int hitW, hitH;
	public int direction, targetDirection;
	public int facing;
	public boolean firing;
	public boolean canFire;
	public boolean showFx;
	public int fxTimer, fxFrame, fxOffsetX, fxOffsetY;
	public boolean showBonus;
	public boolean showHitSpark;
	public int hitSparkTimer, hitSparkX, hitSparkY;
	public int speedX, speedY;
	public boolean attacking;

	/** 放置并启动: enemies start their script at frame 1 with no hit overlay and not as a boss. */
	public void spawn(int x, int y)
	{
		// Only position, the live flags, the script step and the effect overlay are set here;
		// kind, hp, hit size, damage and velocity keep whatever the slot last held, which is why
		// callers set them before or after spawn.
		this.x = x;
		this.y = y;
		active = true;
		dying = false;
		boss = false;
		counter = 0;
		scriptStep = 1;
		stepTick = 0;
		showFx = false;
		fxFrame = 0;
	}

	/** 释放槽位 */
	public void reset()
	{
		// Every other field keeps its value. The pool scans treat a slot with active false as
		// free, and the next spawn overwrites only the fields it lists.
		active = false;
		dying = false;
	}
}
