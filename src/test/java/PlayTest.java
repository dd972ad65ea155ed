/*
 * Gameplay tests that each start a fresh level 1 through Phone.newGame. They set sprite pools and
 * player fields directly to stage a situation, then let the game loop's own movement, collision
 * and pickup code act on it. enemy, shoot and drop plant a stationary sprite in a fixed slot:
 * enemy slot 23, bullet slot 39 and item slot 4. They can do this because spawn only places a
 * sprite and leaves its other fields as the caller set them. RulesTest and LevelTest reuse these
 * helpers.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** New game, play, charge magic, items, getting hit, death, in-game menu, load progress. */
public class PlayTest
{
	@Test
	public void newGameAsksTheDifficultyShowsTheStoryAndStartsLevelOne() throws Exception
	{
		GameCanvas c = Phone.titleMenu(1);
		assertTrue(c.newGameMenuOpen);
		Phone.key(-2);
		assertEquals(1, c.dialogChoice);
		Phone.key(-2);
		Phone.key(-5);
		assertEquals(3, c.state);
		assertEquals(0, c.settings[2]);
		RecordStore rs = RecordStore.openRecordStore("dragon1", false);
		assertEquals(0, rs.getRecord(1)[2]);
		rs.closeRecordStore();
		assertTrue(Phone.waitFor(5000, () -> c.overlayActive && c.overlayMode == 0 && c.dialogLines != null));
		Phone.key(42);
		assertTrue("* skips the story", Phone.waitFor(3000, () -> !c.overlayActive));
		assertEquals(1, c.level);
		assertTrue("enemies spawn from the table", Phone.waitFor(5000, () -> c.spawnTableIndex > 0 && c.enemies[0].active));
	}

	@Test
	public void playerMovesInsideTheFieldFiresByPowerLevelAndShotsKillForScore() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		// Holding left moves the player until x reaches 4; 200 ms more of holding must not move it
		// further.
		c.keyPressed(-3);
		assertTrue(Phone.waitFor(3000, () -> c.player.x == 4));
		Thread.sleep(200);
		assertEquals("stops at the left edge", 4, c.player.x);
		c.keyReleased(-3);
		// player.type is the power level. At 3 the volley must include a shot with index 2 but
		// none with index 3.
		c.player.type = 3;
		assertTrue("power level 3 fires three shots", Phone.waitFor(2000, () -> shotWithIndex(c, 2)));
		assertFalse(shotWithIndex(c, 3));
		// A 1-hp enemy 50 px above the player is in the line of fire. The score may rise by more
		// than 24 if other enemies die too.
		Sprite e = enemy(c, 1, c.player.x, c.player.y - 50);
		e.score = 24;
		int score = c.player.score;
		assertTrue(Phone.waitFor(3000, () -> e.dying));
		assertTrue(c.player.score >= score + 24);
		c.player.type = 6;
		// Twenty-one stationary shots fill slots 0 to 20, away from the enemies, leaving slots 21
		// to 24 for the power-6 volley. The assertion expects the last free slot to end up holding
		// the shot with index 2.
		for (int i = 0; i < 21; i++) {
			c.playerShots[i].spawn(10, 220);
			c.playerShots[i].dx = 0;
			c.playerShots[i].dy = 0;
		}
		assertTrue("five shots take the few slots left", Phone.waitFor(4000, () -> c.playerShots[24].index == 2));
		Phone.nextTick(c);
	}

	/** Places a flying enemy of kind 3 in the last enemy slot. */
	static Sprite enemy(GameCanvas c, int hp, int x, int y)
	{
		// Kind 3 and script row 3 are set before spawn, which keeps them; the 12 by 6 hit box is
		// what the collision checks test against.
		Sprite e = c.enemies[23];
		e.kind = 3;
		e.scriptRow = 3;
		e.hp = hp;
		e.hitW = 12;
		e.hitH = 6;
		e.spawn(x, y);
		return e;
	}

	static boolean shotWithIndex(GameCanvas c, int index)
	{
		for (int i = 0; i < 25; i++) {
			if (c.playerShots[i].active && c.playerShots[i].index == index) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void holdingFireFillsTheCellsAndReleasingStartsTheMagic() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		c.keyPressed(-5);
		assertTrue(Phone.waitFor(4000, () -> c.cellsFilled));
		// Placed 21 px above the player with a 240 by 240 hit box, the target is reachable at
		// every range of the magic.
		Sprite e = enemy(c, 500, c.player.x, c.player.y - 21);
		e.hitW = 240;
		e.hitH = 240;
		c.keyReleased(-5);
		assertTrue(Phone.waitFor(2000, () -> c.fxActive));
		int start = c.levelFrame;
		assertTrue("the magic hits what it reaches", Phone.waitFor(2000, () -> e.hp < 500));
		assertTrue("and ends", Phone.waitFor(15000, () -> !c.fxActive));
		// At least 2 damage per tick after a 3-tick start: if the effect ran 40 ticks, the enemy
		// lost at least 74 hp.
		assertTrue("every tick of it, at each range", 500 - e.hp >= 2 * (c.levelFrame - start - 3));
	}

	static void drop(GameCanvas c, int power) throws Exception
	{
		// The item sits on the player with no velocity, so the next pickup check collects it; the
		// wait ends when the pickup frees the slot.
		Sprite item = c.itemSprites[4];
		item.power = power;
		item.hitW = 12;
		item.spawn(c.player.x, c.player.y);
		item.dx = 0;
		item.dy = 0;
		assertTrue(Phone.waitFor(2000, () -> !item.active));
		Phone.nextTick(c);
	}

	@Test
	public void itemsRaisePowerHealAndQueueAndKeysOneAndThreeUseTheQueue() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		int type = c.player.type;
		// Code 1 raises the power level. Code 2 heals 8, so 5 becomes 13, and the next 13 + 8 = 21
		// is capped at 19.
		drop(c, 1);
		assertEquals(type + 1, c.player.type);
		c.player.hp = 5;
		drop(c, 2);
		assertEquals(13, c.player.hp);
		drop(c, 2);
		assertEquals("heals to 19 at most", 19, c.player.hp);
		// Codes 4 and 5 queue in pickup order with the selection on entry 0. Key 1 moves the
		// selection to entry 1, and key 3 uses it: 5 is the shield, which leaves 4 in front.
		drop(c, 4);
		drop(c, 5);
		assertEquals(2, c.actionQueueSize);
		assertEquals(0, c.selectedSlot);
		c.keyPressed(49);
		assertTrue("key 1 moves the selection", Phone.waitFor(2000, () -> c.selectedSlot == 1));
		c.keyReleased(49);
		c.keyPressed(51);
		assertTrue(Phone.waitFor(2000, () -> c.actionQueueSize == 1));
		c.keyReleased(51);
		assertTrue("key 3 uses the shield", c.shieldActive);
		assertEquals(4, c.actionQueue[0]);
		assertEquals(0, c.selectedSlot);
		// Code 3 joins behind 4 with the selection back at 0, so the next use takes 4, the ring.
		drop(c, 3);
		c.shieldActive = false;
		c.keyPressed(51);
		assertTrue(Phone.waitFor(2000, () -> c.actionQueueSize == 1));
		c.keyReleased(51);
		assertTrue("the ring", c.ringActive);
		assertEquals(3, c.actionQueue[0]);
		// The last entry, 3, is the bomb. It is used only after the ring has ended.
		assertTrue(Phone.waitFor(10000, () -> !c.ringActive));
		c.keyPressed(51);
		assertTrue(Phone.waitFor(2000, () -> c.actionQueueSize == 0));
		c.keyReleased(51);
		assertTrue("the bomb", c.bombActive);
		assertTrue("the column turns into the blast", Phone.waitFor(8000, () -> c.blastFlash));
	}

	static Sprite shoot(GameCanvas c, int damage)
	{
		// Bullet slot 39, the last of 40, is placed on the player with speed 0 and zero velocity.
		Sprite b = c.bullets[39];
		b.type = 0;
		b.damage = damage;
		b.hitW = 3;
		b.hitH = 3;
		b.speed = 0;
		b.spawn(c.player.x, c.player.y);
		b.dx = 0;
		b.dy = 0;
		return b;
	}

	@Test
	public void aBulletCostsHealthKnocksBackDropsPowerAndGivesInvincibility() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		c.player.type = 2;
		Sprite b = shoot(c, 3);
		assertTrue(Phone.waitFor(2000, () -> !b.active));
		Phone.nextTick(c);
		// Starting from 19 hp, damage 3 leaves 16. The hit also drops the power level from 2 to 1
		// and starts the invincible blinking with a hit spark.
		assertEquals(16, c.player.hp);
		assertEquals(1, c.player.type);
		assertTrue(c.invincible);
		assertTrue(c.player.showHitSpark);
		shoot(c, 3);
		// The second bullet lands during the blinking, so hp must still be 16.
		Thread.sleep(300);
		assertEquals("no damage while blinking", 16, c.player.hp);
		assertTrue("the blinking ends", Phone.waitFor(10000, () -> !c.invincible));
	}

	@Test
	public void deathExplodesSavesTheHighScoreAndShowsGameOver() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		// A zeroed table makes 987654 the top entry, and at 0 hp the next hit kills.
		c.highScores = new int[5];
		c.player.score = 987654;
		c.player.hp = 0;
		shoot(c, 3);
		assertTrue(Phone.waitFor(2000, () -> c.player.dying));
		Phone.nextTick(c);
		assertEquals(987654, c.highScores[0]);
		RecordStore rs = RecordStore.openRecordStore("dragon1", false);
		byte[] scores = rs.getRecord(2);
		rs.closeRecordStore();
		// Record 2 stores each score as four bytes, most significant first.
		assertEquals(987654, ((scores[0] & 0xff) << 24) | ((scores[1] & 0xff) << 16) | ((scores[2] & 0xff) << 8) | (scores[3] & 0xff));
		assertTrue("game over", Phone.waitFor(15000, () -> c.gameOver));
		// After game over, the left soft key opens the in-game menu on entry 1, the restart entry.
		Phone.key(-6);
		assertTrue(c.inMenu);
		assertEquals(1, c.menuCursor);
	}

	@Test
	public void inGameMenuStopsPlayAndItsEntriesWork() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		Phone.key(-6);
		assertTrue(c.inMenu);
		assertEquals(0, c.menuCursor);
		// The level frame must stay frozen while the menu is open.
		int tick = c.levelFrame;
		Thread.sleep(300);
		assertEquals(tick, c.levelFrame);
		// Three downs reach entry 3, help (state 6). After -7 returns to play the cursor is kept,
		// so two more downs reach entry 5, settings.
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-5);
		assertEquals("help", 6, c.state);
		Phone.key(-7);
		assertEquals(3, c.state);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-5);
		assertTrue("settings", c.soundMenuOpen);
		Phone.key(-7);
		// Entry 1 restarts by asking the difficulty again; entry 0 resumes and the frame moves on.
		c.menuCursor = 1;
		Phone.key(-5);
		assertTrue("restart asks the difficulty", c.newGameMenuOpen);
		Phone.key(-7);
		c.menuCursor = 0;
		Phone.key(-5);
		assertFalse(c.inMenu);
		assertTrue(Phone.waitFor(2000, () -> c.levelFrame > tick));
		Phone.key(-6);
		// Up from entry 0 wraps to the last entry, which leads back to the title.
		Phone.key(-1);
		Phone.key(-5);
		assertEquals("back to the title", 2, c.state);
	}

	@Test
	public void loadProgressStartsTheChosenLevelWithTheSavedPowerItemsAndHealth() throws Exception
	{
		GameCanvas c = Phone.title();
		// These values are saved through saveGame(2) before the load menu opens. The score is not
		// carried over, so the level starts at 0.
		c.player.type = 5;
		c.player.score = 777;
		c.player.hp = 11;
		c.actionQueue[0] = 5;
		c.actionQueue[1] = 3;
		c.actionQueueSize = 2;
		c.selectedSlot = 1;
		c.saveGame(2);
		Phone.titleMenu(2);
		assertTrue(c.loadMenuOpen);
		Phone.key(-5);
		assertTrue(c.stageListOpen);
		// Entry 0 of the stage list only closes it, so the load menu is reopened and the cursor
		// moved down to level 1 before starting.
		Phone.key(-5);
		assertFalse("菜单 only closes the list", c.stageListOpen);
		assertEquals(2, c.state);
		Phone.key(-5);
		assertTrue(c.loadMenuOpen);
		Phone.key(-5);
		Phone.key(-2);
		assertEquals(1, c.stageCursor);
		Phone.key(-5);
		assertTrue(Phone.waitFor(3000, () -> c.state == 3 && !c.levelAdvance && c.level == 1));
		assertEquals(5, c.player.type);
		assertEquals(0, c.player.score);
		assertEquals(11, c.player.hp);
		assertEquals(2, c.actionQueueSize);
		assertEquals(3, c.actionQueue[1]);
	}
}
