/*
 * Drives level sections end to end on the shared emulator. Each test jumps the spawn-table row and
 * the level frame forward, then waits on the canvas's public fields while the game loop advances.
 * kill and enemyOfKind are reused by other tests. kill parks the last player shot on a target so
 * that the game's own collision pass does the killing. The ending test writes the unlock setting
 * back, so later tests start alike.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Mid-boss and boss sections, level clear, results, next level and the ending. */
public class LevelTest
{
	/** Kills the enemy with a shot placed on it, as checkShotCollisions finds it. */
	static void kill(GameCanvas c, Sprite e) throws Exception
	{
		// With hp 1 and damage 5, any single hit is fatal. Slot 24 is the last of the 25 player
		// shots, and zero velocity keeps it on the target until the collision check finds it.
		e.hp = 1;
		Sprite shot = c.playerShots[24];
		shot.damage = 5;
		shot.hitW = 4;
		shot.hitH = 4;
		shot.spawn(e.x, e.y);
		shot.dx = 0;
		shot.dy = 0;
		assertTrue(Phone.waitFor(2000, () -> e.dying));
		// One more tick lets the tick that set dying finish its other effects, such as score and
		// boss flags, before the caller asserts.
		Phone.nextTick(c);
	}

	/**
	 * Returns the first live, not dying enemy of the kind among the 24 slots, or null when none is
	 * on the field.
	 */
	static Sprite enemyOfKind(GameCanvas c, int kind)
	{
		for (int i = 0; i < 24; i++) {
			if (c.enemies[i].active && !c.enemies[i].dying && c.enemies[i].kind == kind) {
				return c.enemies[i];
			}
		}
		return null;
	}

	/** Starts level 1 at the mid-boss section and waits for the mid-boss and its bar. */
	static GameCanvas midBossSection() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		c.shieldActive = true;
		// Row 60 and frame 665 put level 1 just before its mid-boss, with the shield switched on
		// for the wait.
		c.spawnTableIndex = 60;
		c.levelFrame = 665;
		assertTrue(Phone.waitFor(3000, () -> c.midBossActive && enemyOfKind(c, 5) != null));
		return c;
	}

	@Test
	public void midBossSectionRepeatsUntilTheMidBossDiesThenPlayJumpsOn() throws Exception
	{
		GameCanvas c = midBossSection();
		Sprite midBoss = c.enemies[c.bossIndex];
		assertEquals(5, midBoss.kind);
		// Moving past the section's end (row 79, frame 930) while the mid-boss lives must rewind
		// play to row 61 and a frame below 700. After the kill, the table jumps to row 80 with the
		// frame between 875 and 899.
		c.spawnTableIndex = 79;
		c.levelFrame = 930;
		assertTrue("rewinds", Phone.waitFor(3000, () -> c.levelFrame < 700));
		assertEquals(61, c.spawnTableIndex);
		assertTrue(c.midBossActive);
		kill(c, midBoss);
		assertFalse(c.midBossActive);
		assertEquals(80, c.spawnTableIndex);
		assertTrue(c.levelFrame >= 875 && c.levelFrame < 900);
	}

	@Test
	public void theMidBossBeamReachesThePlayerAtEveryLength() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		Sprite e = PlayTest.enemy(c, 500, c.player.x, 20);
		e.speed = 0;
		// Slot 23 is where enemy puts its sprite, so naming it bossIndex with midBossActive makes
		// this stationary 500-hp enemy the beam's source.
		c.bossIndex = 23;
		c.midBossActive = true;
		// Lengths 17 and 18 reach this spot, 16 does not. Above 18, 22 folds to 17 and 24 to 18.
		c.player.y = e.y + 15 + 17 * 6 + 12;
		int hp = c.player.hp;
		c.beamStep = 22;
		c.beamActive = true;
		assertTrue(Phone.waitFor(3000, () -> c.player.hp < hp));
		// The hit must land before beamStep reaches 25, so it came from the lengths started at 22.
		assertTrue("hit at length 22", c.beamStep < 25);
	}

	@Test
	public void anOrdinaryEnemyInTheSlotOfADeadBossDiesAlone() throws Exception
	{
		GameCanvas c = midBossSection();
		int slot = c.bossIndex;
		kill(c, c.enemies[slot]);
		assertTrue(Phone.waitFor(3000, () -> !c.enemies[slot].active));
		// Once the mid-boss's slot is free, frame 945 lets the table spawn again until an ordinary
		// enemy refills that same slot, with other enemies and their bullets around it.
		c.levelFrame = 945;
		assertTrue(Phone.waitFor(8000, () -> c.enemies[slot].active && enemyCount(c) > 2 && bulletCount(c) > 2));
		// Records which other enemies were alive before the second kill, so the check below sees
		// only deaths that this kill caused.
		boolean[] alive = new boolean[24];
		for (int i = 0; i < 24; i++) {
			alive[i] = i != slot && c.enemies[i].active && !c.enemies[i].dying;
		}
		kill(c, c.enemies[slot]);
		for (int i = 0; i < 24; i++) {
			// The kill in the slot that bossIndex still names must not take the other enemies, or
			// every bullet, with it.
			assertFalse(alive[i] && c.enemies[i].dying);
		}
		assertTrue(bulletCount(c) > 0);
	}

	static int enemyCount(GameCanvas c)
	{
		int n = 0;
		for (int i = 0; i < 24; i++) {
			n += c.enemies[i].active && !c.enemies[i].dying ? 1 : 0;
		}
		return n;
	}

	/**
	 * Counts the active entries among the 40 enemy bullet slots.
	 */
	static int bulletCount(GameCanvas c)
	{
		int n = 0;
		for (int i = 0; i < 40; i++) {
			n += c.bullets[i].active ? 1 : 0;
		}
		return n;
	}

	@Test
	public void bossDialogBossLevelClearResultsAndNextLevel() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		c.shieldActive = true;
		// Row 139 and frame 1525 sit just before level 1's boss row, which RulesTest requires to
		// be at frame 1530 or later.
		c.spawnTableIndex = 139;
		c.levelFrame = 1525;
		assertTrue("boss dialog", Phone.waitFor(3000, () -> c.bossDialogActive));
		assertTrue(Phone.waitFor(15000, () -> c.finalBossActive && enemyOfKind(c, 6) != null));
		// The dialog's overlay, mode 1, closes on key 42, the same key that skips the story.
		assertTrue(Phone.waitFor(5000, () -> c.overlayActive && c.overlayMode == 1));
		Phone.key(42);
		assertTrue(Phone.waitFor(2000, () -> !c.overlayActive && !c.bossDialogActive));
		// As in the mid-boss section, passing the end while the boss lives must rewind to a row
		// from 140 to 142 and a frame below 1700.
		c.spawnTableIndex = 175;
		c.levelFrame = 1895;
		assertTrue("the boss section rewinds", Phone.waitFor(3000, () -> c.levelFrame < 1700));
		assertTrue(c.spawnTableIndex >= 140 && c.spawnTableIndex < 143);
		c.shieldActive = true;
		kill(c, c.enemies[c.bossIndex]);
		assertTrue("过关", c.endMode);
		assertFalse(c.finalBossActive);
		// These are captured before the results screen, so the expected bonus can be rebuilt from
		// them.
		int killCount = c.killCount, spawned = c.spawnedCount, hp = c.player.hp, score = c.player.score;
		c.endTicks = 140;
		assertTrue("the player flies off", Phone.waitFor(3000, () -> c.flyingOut));
		// State 4 with frameCount -1 is the results screen before its first tick; the next tick
		// computes the rate and the bonus.
		assertTrue(Phone.waitFor(5000, () -> c.state == 4 && c.frameCount == -1));
		Phone.nextTick(c);
		// Worked example: 30 kills out of 40 spawned give a rate of 75, so with 19 hp the score
		// rises by 75 * 100 + 20 * 200 = 11500.
		int killRate = killCount * 100 / spawned;
		assertEquals(killRate, c.killRate);
		assertEquals(score + killRate * 100 + (hp + 1) * 200, c.player.score);
		assertTrue("level 2 unlocked", c.settings[0] >= 2);
		// After key 0 the tally must pass step 10. Then -7 moves on to level 2, whose first enemy
		// is kind 10, the lowest kind in level 2's table.
		Phone.key(0);
		assertTrue(Phone.waitFor(15000, () -> c.tallyStep > 10));
		Phone.key(-7);
		assertTrue(Phone.waitFor(3000, () -> c.state == 3 && c.levelFrame > 0));
		assertEquals(2, c.level);
		assertTrue(Phone.waitFor(8000, () -> c.spawnTableIndex > 0));
		assertEquals(10, c.enemies[0].kind);
	}

	@Test
	public void afterTheLastBossTheEndingRunsAndTheTitleReturns() throws Exception
	{
		GameCanvas c = Phone.title();
		// Three open levels and 19 hp go into slot 4, so the load menu can start level 3.
		c.settings[0] = 3;
		c.player.hp = 19;
		c.saveGame(4);
		Phone.titleMenu(2);
		Phone.key(-5);
		// With three levels open, up from the first stage entry wraps to level 3.
		Phone.key(-1);
		assertEquals(3, c.stageCursor);
		Phone.key(-5);
		assertTrue(Phone.waitFor(3000, () -> c.state == 3 && c.level == 3 && c.levelFrame > 2));
		c.shieldActive = true;
		// Row 140 and frame 1795 bring in level 3's boss, kind 27.
		c.spawnTableIndex = 140;
		c.levelFrame = 1795;
		assertTrue(Phone.waitFor(3000, () -> c.finalBossActive && enemyOfKind(c, 27) != null));
		c.shieldActive = true;
		kill(c, c.enemies[c.bossIndex]);
		// The score is set after the kill so the value filed as the top high score is known;
		// endTicks 170 skips most of the wait.
		c.player.score = 1234567;
		c.endTicks = 170;
		assertTrue(Phone.waitFor(5000, () -> c.state == 4 && c.dialogPending));
		Phone.nextTick(c);
		assertEquals(c.player.score, c.highScores[0]);
		Phone.key(0);
		assertTrue(Phone.waitFor(15000, () -> c.tallyStep > 10));
		// Once the tally ends, the right soft key label changes, and -7 then opens the ending text
		// (overlay mode 2) instead of a next level.
		assertTrue(Phone.waitFor(2000, () -> "\u7ed3\u675f".equals(c.rightText)));
		Phone.key(-7);
		assertTrue("the ending text", Phone.waitFor(3000, () -> c.state == 3 && c.overlayActive && c.overlayMode == 2));
		Phone.key(42);
		assertTrue(Phone.waitFor(3000, () -> c.state == 2));
		// Puts the unlock back to one level and writes it, so other tests begin from the same
		// records.
		c.settings[0] = 1;
		c.saveGame(0);
	}
}
