import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable
{
	long lastTime, elapsedMillis, pauseTime;
	long startTime;
	long startMillis, pauseMillis;
	
	boolean firstFrame = true;
	boolean running = true;
	
	Image logoImage;
	Image backImage;
	
	// 敌机等级表
	public final int[][] levelSpawnTable = {
		{
		  15,30,45,60,80,100,120,130,170,170,180,210,220,230,250,
		  260,260,280,290,292,294,320,322,324,340,340,340,340,350,
		  352,354,380,382,384,400,400,400,400,410,412,414,440,442,
		  444,470,472,474,500,502,504,530,540,550,560,570,580,585,
		  610,615,620,670,710,712,714,740,742,744,744,790,800,805,
		  806,840,850,855,865,870,885,900,915,950,950,950,950,950,
		  985,985,985,985,985,1030,1032,1034,1060,1062,1064,1090,1092,1094,
		  1120,1122,1124,1130,1130,1130,1130,1130,1170,1170,1170,1170,1170,1170,
		  1210,1210,1210,1210,1210,1290,1293,1293,1296,1296,1299,1299,1350,1353,
		  1353,1356,1356,1359,1359,1410,1413,1413,1416,1416,1419,1419,1600,1630,
		  1632,1634,1670,1672,1674,1680,1680,1680,1680,1680,1730,1730,1730,1730,
		  1730,1760,1763,1763,1766,1766,1769,1769,1810,1812,1814,1840,1842,1844,
		  1860,1863,1863,1866,1866,1869,1869,3000
		},
		{
		  40,65,65,120,140,160,220,220,250,260,
		  280,280,300,300,330,330,330,330,380,384,
		  394,404,414,430,435,440,440,440,445,450,
		  455,460,460,460,480,480,510,515,520,525,
		  530,535,540,540,540,545,550,555,560,565,
		  570,575,580,585,590,595,600,605,670,670,
		  670,670,760,790,800,800,820,820,860,863,
		  863,866,866,940,940,970,970,990,990,1080,
		  1085,1090,1095,1100,1105,1110,1115,1120,1125,1130,
		  1135,1155,1155,1185,1185,1200,1200,1200,1220,1223,
		  1223,1226,1226,1240,1243,1243,1246,1246,1270,1275,
		  1280,1285,1290,1295,1300,1300,1305,1310,1315,1320,
		  1325,1330,1335,1340,1345,1350,1355,1360,1365,1370,
		  1370,1370,1390,1390,1400,1400,1550,1550,1550,1550,
		  1680,1690,1730,1730,1800,1805,1810,1815,1820,1825,
		  1850,1853,1853,1856,1856,3000},
		{
		  40,40,40,40,60,65,65,70,90,90,
		  90,140,145,170,170,175,175,180,180,180,
		  185,185,189,220,230,240,250,290,300,310,
		  330,350,350,350,350,400,400,420,420,440,
		  440,475,475,475,475,475,495,495,495,495,
		  515,515,515,515,515,600,600,620,620,780,
		  810,810,850,850,850,850,880,880,900,900,
		  920,940,960,1000,1003,1003,1006,1006,1140,1143,
		  1143,1146,1146,1150,1159,1170,1188,1200,1225,1240,
		  1242,1259,1266,1278,1280,1280,1285,1285,1290,1290,
		  1350,1350,1370,1370,1390,1390,1400,1400,1400,1410,
		  1410,1420,1420,1420,1430,1430,1450,1450,1450,1480,
		  1480,1480,1530,1530,1530,1550,1550,1570,1570,1590,
		  1590,1600,1600,1600,1630,1630,1650,1650,1776,1776,
		  1801,1801,1818,1818,1890,1930,1930,1960,1960,1960,
		  1990,1990,2000,2005,2005,2010,2010,3000
		}
	};
	/**
	 * This and the following int arrays each hold three entries, one per row of levelSpawnTable.
	 * In each pair the restart value is below its end value.
	 */
	public final int[] endFrames = {
		  934, 980, 1050
	};
	public final int[] restartFrames = {
		  671, 710, 800
	};
	public final int[] restartIndex = {
		  61, 62, 60
	};
	protected static final byte[][] levelTable = {
		{1,1,0,0,0,2},
		{1,0,0,2},
		{1,0,0,2}
	};
	public final int[] loopEndFrames = {
		1900, 1870, 2020
	};
	public final int[] loopRestartFrames = {
		1629, 1631, 1920
	};
	public final int[] loopRestartIndex = {
		140, 140, 145
	};
	
	public String leftText = null;
	public String rightText = null;

	/* Gameplay state. */

	public boolean levelAdvance;
	public boolean levelRetry;
	public boolean resetPending;
	public boolean fireHeld;
	public int state;
	public int previousScreen;
	public String[] optionLabels;
	public String[] dialogLines;
	public int animFrame;
	public int scrollSpeed;
	public int idleTicks;
	public int[] actionQueue;
	public int eventCode;
	public boolean hitFlag;
	public int actionTicks;
	public int sceneOffset;
	public boolean autoExecute;
	public boolean key2Held;
	public boolean actionHeld;
	public boolean key4Held;
	public boolean chargeHeld;
	public boolean bossActive;
	public boolean key7Held;
	public int actionQueueSize;
	public boolean leftHeld;
	public int flashTimer;
	public int bombTimer;
	public boolean bombActive;
	public int laserTimer;
	public boolean effectActive;
	public boolean bossActive2;
	public int level;
	public int bombCooldown;
	public int endTicks;
	public boolean overlayActive;
	public boolean dialogDone;
	public boolean downHeld;
	public int blinkTicks;
	public int overlayTicks;
	public int menuCursor;
	public int dialogCursor;
	public int sideSelect;
	public boolean inMenu;
	public boolean optionsOpen;
	public boolean confirmOpen;
	public int chargeCount;
	public boolean chargeReady;
	public boolean cellsFilled;
	public boolean fxActive;
	public int difficultyLevel;
	public int fxIndex;
	public int loadProgress;
	public int[] bonusFrames;
	public int[] actorIndex;
	public int enemyIndex;
	public int spriteIndex;
	public int bulletIndex;
	public int hitCounter;
	public int bulletIndex2;
	public int enemyIndex2;
	public int debrisIndex;
	public int slotCursor;
	public int shotDamage;
	public int queueShiftIndex;
	public int playerX;
	public int bonusSlot;
	public int lifeCount;
	public int queueAdvanceTimer;
	public int actionTimer;
	public int stackIndex;
	public int mode;
	public boolean dialogShown;
	public int prevState;
	public boolean gotExtraLife;
	public boolean gotBonus;
	public boolean bossFight;
	public boolean bonusMode;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] bulletSprites;
	public Sprite[] bullets;
	public Sprite[] effectSprites;
	public int loadState;
	public int endMode;
	public boolean deathFlag;
	public int deathTimer;
	public boolean dirty;
	public int actorSlot;
	public int comboCount;
	public int dirX;
	public int dirY;
	public int attackPattern;
	public int row;
	public int pendingKills;
	public int scrollOffset;
	public int collected;
	public int killRate;
	public int bonusA;
	public int bonusB;
	public int prevScore;
	public boolean barVisible;
	public boolean hudVisible;
	public int attackerIndex;
	public int baseX;
	public int baseY;
	public boolean leftMenuShown;
	public boolean menuOpen;
	public int damage;
	public int blinkFrame;
	public boolean dialogPending;
	public int formationStep;
	public boolean flipped;
	public Sprite[] particles;
	public int effectCount;
	public boolean dialogOpen;
	public int rightMenuBottom;
	public boolean showRightMenu;
	public byte[] settings; // 设置
	public int chargeTimer;

	public short scrollX, scrollY;
	public short playerStepX, playerStepY;
	public short flashColor;
	
	public int spawnCycle;

	public final short[] sb_name ={-27,12,35,-35,19,27,-12,-4,4,-19};
	
	Player bgmPlayer;	// 游戏内的音乐播放器(BGM)
	public int frameCount;
	public int flagL;
	InputStream dataStream;
	private String status;
	private Image[] bgLayers;
	private Graphics[] buffers;
	protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	protected final Font boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	int panelTop;
	protected Image[] images;
	private Dragon gameMidlet;
	private Thread gameThread;
	public boolean started;
	int frame;          
	protected RecordStore recordStore;
	protected int cameraX, hudY, highScore;
	protected int menuIndex;
	protected int cursor;
	protected int cameraY2, cameraX2, cameraY;
	protected int fillAlpha;
	protected int bonusTimer;
	public int[] highScores;

	protected static final String[] menuNamesInGame = {
		"\u7ee7\u7eed\u6e38\u620f", 
		"\u5f00\u59cb\u6e38\u620f",
		"\u8bfb\u53d6\u8fdb\u5ea6",
		"\u6e38\u620f\u8bf4\u660e", 
		"\u6e38\u620f\u6392\u884c",
		"\u6e38\u620f\u8bbe\u7f6e",
		"\u6e38\u620f\u5173\u4e8e",
		"\u9000\u51fa\u6e38\u620f"
		};
	// 游戏暂停后的菜单
	protected static final String[] menuNamesPaused = {
		"\u7ee7\u7eed\u6e38\u620f",
		"\u91cd\u65b0\u6e38\u620f",
		"\u8bfb\u53d6\u8fdb\u5ea6",
		"\u6e38\u620f\u8bf4\u660e",
		"\u6e38\u620f\u6392\u884c",
		"\u6e38\u620f\u8bbe\u7f6e",
		"\u6e38\u620f\u5173\u4e8e",
		"\u8fd4\u56de\u83dc\u5355"
		};
	//游戏人物选择
	protected static final String[] birdNames = {
		"\u83dc\u9e1f", "\u9aa8\u7070"
	};
	//关卡选择
	protected static final String[] stageNames = {
		"\u83dc\u5355", "\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173", "\u7b2c\u4e09\u5173"
	};
	protected static final String[] soundOnLabels = {
		"\u83dc\u5355", "\u58f0\u97f3\u5f00"
		};
	protected static final String[] soundOffLabels = {
		"\u83dc\u5355", "\u58f0\u97f3\u5173"
		};
	private int helpPage;
	private int cellIndex;
	private byte layerIndex;
	private int animStep;
	int animTick;
	int barWidth;
	int cellTick;
    public GameCanvas(Dragon parent)
    {
    	setFullScreenMode(true);
	
		// If either image fails to load, the exception is printed and the field stays null.
		// Construction then carries on.
		try
		{
		    logoImage = Image.createImage("/image/move.png");
		    backImage = Image.createImage("/image/bbox.png");
		    
		}catch(Exception localException1){
		    System.out.println("initial exception"+"：" + localException1.toString());
		}

		initSound();

		levelAdvance = false;
		levelRetry = false;
		resetPending = false;
		fireHeld = false;
		state = 0;
		previousScreen = 0;
		optionLabels = null;
		dialogLines = null;
		animFrame = 0;
		hitFlag = false;
		actionTicks = 0;
		sceneOffset = 0;
		autoExecute = false;
		key2Held = false;
		actionHeld = false;
		key4Held = false;
		chargeHeld = false;
		bossActive = false;
		key7Held = false;
		actionQueueSize = 0;
		leftHeld = false;
		bombTimer = 0;
		bombActive = false;
		laserTimer = 0;
		effectActive = false;
		bossActive2 = false;
		bombCooldown = 0;
		overlayActive = false;
		dialogDone = false;
		downHeld = false;
		blinkTicks = 0;
		overlayTicks = 0;
		menuCursor = 1;
		dialogCursor = 1;
		sideSelect = 0;
		optionsOpen = false;
		confirmOpen = false;
		chargeCount = 0;
		chargeReady = false;
		cellsFilled = false;
		fxActive = false;
		hitCounter = 0;
		bonusSlot = 0;
		lifeCount = 0;
		mode = 0;
		dialogShown = false;
		prevState = 0;
		gotExtraLife = false;
		gotBonus = false;
		bossFight = false;
		bonusMode = false;
		player = null;
		enemies = null;
		bulletSprites = null;
		bullets = null;
		effectSprites = null;
		loadState = 0;
		deathFlag = false;
		deathTimer = 0;
		dirty = false;
		barVisible = false;
		hudVisible = false;
		leftMenuShown = false;
		menuOpen = false;
		dialogPending = false;
		particles = null;
		dialogOpen = false;
		showRightMenu = false;
		// Every setting starts at 0, so music stays off until settings[1] is set to 1.
		settings = new byte[4];
		frameCount = 0;
		flagL = 0;
		dataStream = null;
		status = "now ok";
		bgLayers = new Image[6];
		buffers = new Graphics[6];
		// The panel sits just above y 220 minus one line of the medium font. For example, a
		// 16-pixel font gives 203.
		panelTop = 220 - font.getHeight() - 1;
		images = new Image[140];
		gameMidlet = null;
		started = true;
		highScores = new int[5];
		cellIndex = 0;
		layerIndex = 0;
		animStep = 0;
		animTick = 0;
		barWidth = 0;
		cellTick = 0;
		
	    // This overwrites the null set above, so the earlier null assignment has no lasting
	    // effect.
	    gameMidlet = parent;
		// Image.createImage(width, height) returns a mutable image, which is what lets getGraphics
		// draw into each of the six 176x48 layers.
		for (int k = 0; k < 6; k++) {
			bgLayers[k] = Image.createImage(176, 48);
			buffers[k] = bgLayers[k].getGraphics();
		}
		// Runs last, after all fields above have their starting values.
		initArrays();
    }

	/**
	 * 设置默认音乐
	 *
	 */
    
    public void initSound()
    {
    	try{
    		// On any failure bgmPlayer stays null and no error is reported.
    		bgmPlayer = Manager.createPlayer(
    				getClass().getResourceAsStream("/sound/0.mid"), 
    				"audio/midi");
    	}catch (Exception e){
    	}
    }
    
    public void startMusic()
    {
    	// Plays only when settings[1] is 1. A loop count of -1 repeats the MIDI without end. If
    	// initSound failed, the NullPointerException from the null player is swallowed by this
    	// catch.
    	if (settings[1] == 1) {
	    	try{
	    		bgmPlayer.setLoopCount(-1);
	    		bgmPlayer.start();
	    	}catch (Exception e){
	    	}
    	}
    }
    
    public void stopMusic(){
    	// Uses the same flag check as startMusic. A player started while settings[1] was 1 is
    	// stopped here only if the flag is still 1.
    	if (settings[1] == 1) {
	    	try{
	    	    bgmPlayer.stop();
	    	}catch (Exception e){
	    	}    	
    	}
    }
    
    /**
     * 在第一个空闲槽位生成下一个敌人
	 *
     */

	
	public void spawnWave()
	{
		// Only one enemy is placed per call. The loop counter is the field loadProgress, and
		// spawnEnemy reads it as the slot index, so it must still hold the chosen slot when
		// spawnEnemy runs. If all 24 slots are in use, loadProgress ends at 24 and nothing spawns.
		// enemies needs at least 24 non-null entries.
		for(loadProgress = 0;loadProgress < 24;loadProgress++)
		{
			if(enemies[loadProgress].inUse)
				continue;
			// hitCounter picks the row of the level's animation table and is not advanced here.
			// For a level other than 1 to 3, kind keeps the value the slot already had.
			switch(level)
			{
			case 1: // '\001'
				enemies[loadProgress].kind = AnimationTableA.table[hitCounter][3];
				break;

			case 2: // '\002'
				enemies[loadProgress].kind = AnimationTableB.table[hitCounter][3];
				break;

			case 3: // '\003'
				enemies[loadProgress].kind = AnimationTableC.table[hitCounter][3];
				break;
			}
			switch(enemies[loadProgress].kind)
			{
			case 0: // '\0'
        		spawnEnemy(6,7,1,3,0,1500);	
				return;
			case 1: // '\001'
        		spawnEnemy(8,10,1,3,0,1850);	
				return;
			case 2: // '\002'
			case 7:
        		spawnEnemy(8,9,1,3,0,2200);	
				return;
			case 3: // '\003'
			case 8: // '\b'
	        	spawnEnemy(12,6,5,3,2,2430);
				return;
			case 4: // '\004'
	        	spawnEnemy(10,5,6,3,3,2740);
				return;

			case 10: // '\n'
	        	spawnEnemy(5,17,6,3,0,2000);
				return;
			case 11: // '\013'
	        	spawnEnemy(7,27,2,5,0,2350);
				return;

			case 13: // '\r'
			case 14: // '\016'
			case 25: // '\031'
	        	spawnEnemy(11,8,5,3,4,1930);
				return;
			case 16: // '\020'
	        	spawnEnemy(7,7,2,10000,0,5000);
	        	enemies[loadProgress].armed = true;
				return;
			case 17: // '\021'
	        	spawnEnemy(6,6,2,10000,0,7000);
	        	enemies[loadProgress].armed = true;
				return;
			case 19: // '\023'
	        	spawnEnemy(8,8,2,10000,0,20000);
	        	enemies[loadProgress].armed = true;
	        	enemies[loadProgress].phase = 0;
				return;
			case 20: // '\024'
	        	spawnEnemy(5,5,0,4,0,3000);
				return;
			case 21: // '\025'
	        	spawnEnemy(8,9,2,8,0,3350);
				return;
			case 22: // '\026'
	        	spawnEnemy(8,9,2,10,0,3700);
				return;
			case 23: // '\027'
			case 51: // '3'
	        	spawnEnemy(10,5,5,4,6,3930);
	        	enemies[loadProgress].shotTimer = 0;
				return;
			case 24: // '\030'
	        	spawnEnemy(8,8,5,5,6,3240);
	        	enemies[loadProgress].shotTimer = 0;
				return;
			case 28: // '\034'
	        	spawnEnemy(6,6,0,110,0,10000);
	        	enemies[loadProgress].armed = true;
				return;
			case 12: // '\f'
	        	spawnEnemy(12,27,2,7,0,2700);
	        	enemies[loadProgress].shotTimer = 0;
				return;
			case 5: // '\005'
	        	spawnEnemy(16,15,2,120,0,24000);
	        	enemies[loadProgress].armed = true;
				barVisible = true;
				// Kinds that set attackerIndex record the slot they took, so other code can find
				// this enemy by index.
				attackerIndex = loadProgress;
				if(state == 3 && !bonusMode) {}
				return;
			case 15: // '\017'
	        	spawnEnemy(7,45,2,240,0,29000);
	        	enemies[loadProgress].armed = true;
				attackerIndex = loadProgress;
				barVisible = true;
				if(!bonusMode) {}
				return;
			case 18: // '\022'
	        	spawnEnemy(8,75,2,240,0,60000);
	        	enemies[loadProgress].armed = true;
				attackerIndex = loadProgress;
				hudVisible = true;
				return;
			case 6: // '\006'
	        	spawnEnemy(15,20,3,180,5,50000);
	        	enemies[loadProgress].armed = true;
	        	hudVisible = true;
	        	attackerIndex = loadProgress;
				return;
			case 26: // '\032'

	        	spawnEnemy(23,31,3,300,6,34000);
	        	enemies[loadProgress].armed = true;
				attackerIndex = loadProgress;
				spawnCycle = 0;
				barVisible = true;
				if(!bonusMode) {}
				return;
			case 27: // '\033'
	        	spawnEnemy(30,30,3,720,0,75000);
	        	enemies[loadProgress].armed = true;
				attackerIndex = loadProgress;
				hudVisible = true;
				return;
			// An unlisted kind has already been written into the free slot, but the slot is left
			// unspawned and the method returns without trying later slots.
			default:
				return;
			}
		}

	}
    
	/**
	 * 敌人类型分组
     * @param i 敌人类型
     */

	public int getSpawnGroup(int i)
	{
		// Any kind not listed below falls into group 0, the same as 1 to 4, 7 and 8.
		switch(i)
		{

		default:
		    return 0;

		case 24: // '\030'
		case 23: // '\027'
		case 25: // '\031'
		case 13: // '\r'
		case 14: // '\016'
		case 0: // '\0'
		case 21: // '\025'
		case 22: // '\026'
		case 20: // '\024'
		case 16: // '\020'
		case 17: // '\021'
		case 19: // '\023'
		case 28: // '\034'
		case 10: // '\n'
		case 51: // '3'
		case 12: // '\f'
		case 11: 
			return 1;
	
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 7: // '\007'
		case 8: // '\b'
			return 0;

	
		case 5: // '\005'
		case 6: // '\006'
			return 2;
	
		case 15: // '\017'
		case 18: // '\022'
		case 26: // '\032'
		case 27: // '\033'
			return 3;
		}
	}
    
	/**
     * @param i 敌人类型
     */

	public boolean isFlying(int i)
	{
		// Kinds not listed return false.
		switch(i)
		{
	
		case 23: // '\027'
		case 24: // '\030'
		case 25: // '\031'
		case 26: // '\032'
		case 51: // '3'
			return true;
	
		case 3: // '\003'
		case 4: // '\004'
		case 8: // '\b'
		case 6: // '\006'
		case 13: // '\r'
		case 14: // '\016'
			return true;
	
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 5: // '\005'
		case 7: // '\007'
		case 10: // '\n'
		case 11: // '\013'
		case 12: // '\f'
	
		case 15: // '\017'
		case 16: // '\020'
		case 17: // '\021'
		case 18: // '\022'
		case 19: // '\023'
		case 20: // '\024'
		case 21: // '\025'
		case 22: // '\026'
		case 27: // '\033'
		case 28: // '\034'
		    return false;
		}
		return false;
	}

	/**
	 * Parameter order is spawnX, spawnY, radius, base health, speed, then points times 100. The
	 * table row and slot come from hitCounter and loadProgress, not from the arguments.
	 */
	public void spawnEnemy(int i, int j, int k, int l, int i1, int j1)
	{
		switch(level)
		{
		case 1: // '\001'
				// Adds 88 to the table's x value before sizing.
				enemies[loadProgress].setSize(AnimationTableA.table[hitCounter][0] + 88, AnimationTableA.table[hitCounter][1]);
				enemies[loadProgress].frameIndex = AnimationTableA.table[hitCounter][4];
			break;
	
		case 2: // '\002'
				enemies[loadProgress].setSize(AnimationTableB.table[hitCounter][0] + 88, AnimationTableB.table[hitCounter][1]);
				enemies[loadProgress].frameIndex = AnimationTableB.table[hitCounter][4];
			break;
	
		case 3: // '\003'
				enemies[loadProgress].setSize(AnimationTableC.table[hitCounter][0] + 88, AnimationTableC.table[hitCounter][1]);
				enemies[loadProgress].frameIndex = AnimationTableC.table[hitCounter][4];
			break;
		}
		// Stores the table row used for this enemy, not the game level.
		enemies[loadProgress].level = hitCounter;
		enemies[loadProgress].spawnX = i;
		enemies[loadProgress].spawnY = j;
		enemies[loadProgress].radius = k;
		enemies[loadProgress].speed = i1;
		// Integer division truncates, e.g. 1500 gives 15 and 1850 gives 18.
		enemies[loadProgress].points = j1 / 100;
		// With settings[2] at 0, health is the base value. Otherwise every branch is about 1.5
		// times higher.
		if(settings[2] == 0)
		{
			// From level 3 on, enemies whose spawn group is 0 or 1 get more health as player.level
			// rises. The steps are below 3, below 6, and 6 or more.
			if(level >= 3 && getSpawnGroup(enemies[loadProgress].kind) <= 1)
			{
				// Integer math rounds down. With base 3 this branch gives 3, then 4 (9/2), then 6.
				if(player.level < 3)
					enemies[loadProgress].health = l;
				else
				if(player.level < 6)
					enemies[loadProgress].health = (l * 3) / 2;
				else
					enemies[loadProgress].health = l * 2;
			} else
			{
				enemies[loadProgress].health = l;
			}
		} else
		if(level >= 3 && getSpawnGroup(enemies[loadProgress].kind) <= 1)
		{
			// The same steps scaled by 1.5 again. With base 3 this gives 4, then 6 (27/4), then 9.
			if(player.level < 3)
				enemies[loadProgress].health = (l * 3) / 2;
			else
			if(player.level < 6)
				enemies[loadProgress].health = (l * 9) / 4;
			else
				enemies[loadProgress].health = l * 3;
		} else
		{
			// Example: base 5 becomes 7, since 15/2 truncates.
			enemies[loadProgress].health = (l * 3) / 2;
		}
	}

	public void moveTowardTarget(int targetX, int targetY)
	{
		// Moves 3 pixels per call on one axis only, and finishes Y before X. Within 2 pixels of
		// the target on an axis counts as arrived. For example, posY 10 with target 8 leaves Y
		// alone and moves on to X.
		if(player.posY >= targetY + 3)
			player.posY -= 3;
		else
		if(player.posY <= targetY - 3)
			player.posY += 3;
		else
		if(player.posX >= targetX + 3)
			player.posX -= 3;
		else
		if(player.posX <= targetX - 3)
			player.posX += 3;
	}

	public boolean canAttack()
	{
		// A grounded player taller than 13 can never attack, whatever the dirty state.
		if(player.grounded && player.height > 13)
			return false;
		// When dirty, deathTimer % 8 >= 2 allows attacks on 6 of every 8 ticks (remainders 2 to
		// 7). A negative deathTimer gives a remainder of 0 or less, so attacks are always refused.
		if(!dirty)
			return true;
		return deathTimer % 8 >= 2;
	}


	public int absDiff(int a, int b)
	{
		// For values whose true difference exceeds the int range, the result wraps.
		if(a >= b)
			return a - b;
		else
			return b - a;
	}
}
