/*
 * Checks the rules other tests depend on, against the running game and its static level data:
 * save-slot records and unlocks, high-score insertion, text wrapping, the item queue, charging,
 * hard-mode arithmetic, and the consistency of spawn tables, enemy scripts and tile maps. Tests
 * that touch stored settings put them back with saveGame(0) at the end, so the shared record store
 * stays as the other tests expect it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on: records, high scores, text wrapping, the item queue, charge, hard mode, level data. */
public class RulesTest
{
	@Test
	public void slotRecordsHoldPowerQueueAndHealthAndUnlockUpToTheSavedLevel() throws Exception
	{
		GameCanvas c = Phone.title();
		c.player.type = 7;
		c.actionQueue[0] = 4;
		c.actionQueueSize = 1;
		c.selectedSlot = 0;
		c.player.hp = 9;
		c.settings[0] = 1;
		c.settings[3] = 1;
		// Starting from one open level: saveGame(4) raises the unlock to 2, saveGame(3) leaves it,
		// a second saveGame(4) reaches 3, and a third stays at 3.
		c.saveGame(4);
		assertEquals("one level a save", 2, c.settings[0]);
		c.saveGame(3);
		assertEquals("a level already open unlocks nothing", 2, c.settings[0]);
		c.saveGame(4);
		assertEquals(3, c.settings[0]);
		c.saveGame(4);
		assertEquals("three levels at most", 3, c.settings[0]);
		c.saveGame(6);
		assertEquals("hard mode unlocks its own byte", 2, c.settings[3]);
		// Slot 4 is record 5: 40 bytes, with the power type at byte 3, the first queued item at
		// byte 11, 1 at byte 31 and hp at byte 39. Byte 0 of record 1 holds the unlock.
		RecordStore rs = RecordStore.openRecordStore("dragon1", false);
		byte[] slot = rs.getRecord(5);
		assertEquals(3, rs.getRecord(1)[0]);
		rs.closeRecordStore();
		assertEquals(40, slot.length);
		assertEquals(7, slot[3]);
		assertEquals(4, slot[11]);
		assertEquals(1, slot[31]);
		assertEquals(9, slot[39]);
		// Overwrites the fields so that loadGame(4) visibly restores them from the record.
		c.player.type = 0;
		c.player.hp = 19;
		c.actionQueue[0] = 0;
		c.actionQueueSize = 0;
		c.loadGame(4);
		assertEquals(7, c.player.type);
		assertEquals(9, c.player.hp);
		assertEquals(4, c.actionQueue[0]);
		c.settings[0] = 1;
		c.settings[3] = 1;
		c.saveGame(0);
	}

	@Test
	public void highScoresStayInOrder() throws Exception
	{
		GameCanvas c = Phone.title();
		int[] before = c.highScores.clone();
		// Worked example: 35 goes between 40 and 30 and pushes 10 off; 5 is below the lowest and
		// changes nothing; 60 goes first and pushes 20 off.
		c.highScores = new int[] {50, 40, 30, 20, 10};
		c.player.score = 35;
		c.insertHighScore();
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, c.highScores);
		c.player.score = 5;
		c.insertHighScore();
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, c.highScores);
		c.player.score = 60;
		c.insertHighScore();
		assertArrayEquals(new int[] {60, 50, 40, 35, 30}, c.highScores);
		// Restores the real table, which the other tests share.
		c.highScores = before;
	}

	@Test
	public void wrapTextBreaksWithinTheWidthAndStopsAtTheAmpersand() throws Exception
	{
		// Starts the emulator first, since Font comes from the running platform.
		Phone.canvas();
		Font font = Font.getDefaultFont();
		String text = "one two three four five six seven eight nine ten eleven twelve&";
		String[] lines = GameCanvas.wrapText(font, text, 60);
		StringBuffer joined = new StringBuffer();
		int count = 0;
		// The result array may end in nulls, and the loop stops at the first one. Each trimmed
		// line must fit in 60 px, and the lines rejoined with single spaces must give back the
		// text before the '&'.
		for (int i = 0; i < lines.length && lines[i] != null; i++, count++) {
			assertTrue(lines[i], font.stringWidth(lines[i].trim()) <= 60);
			joined.append(lines[i].trim()).append(' ');
		}
		assertTrue(count > 2);
		assertEquals(text.substring(0, text.length() - 1), joined.toString().trim());
	}

	@Test
	public void usingAnItemRemovesItFromTheQueueAndKeepsTheSelectionInside() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		// Queue 3, 5, 4 with entry 1 selected: using it takes 5 (the shield) and closes the gap to
		// 3, 4, with the selection still at 1, now on 4 (the ring). Using that leaves only 3, so
		// the selection falls back to 0.
		c.actionQueue = new int[] {3, 5, 4, 0, 0};
		c.actionQueueSize = 3;
		c.selectedSlot = 1;
		c.keyPressed(51);
		assertTrue(Phone.waitFor(2000, () -> c.actionQueueSize == 2));
		c.keyReleased(51);
		assertTrue(c.shieldActive);
		assertArrayEquals(new int[] {3, 4, 0, 0, 0}, c.actionQueue);
		assertEquals(1, c.selectedSlot);
		c.keyPressed(51);
		assertTrue(Phone.waitFor(2000, () -> c.actionQueueSize == 1));
		c.keyReleased(51);
		assertTrue(c.ringActive);
		assertEquals("pulled back from the removed last entry", 0, c.selectedSlot);
		// While the ring runs, key 3 held for 500 ms leaves the bomb queued, and holding fire adds
		// no charge.
		c.keyPressed(51);
		Thread.sleep(500);
		c.keyReleased(51);
		assertEquals("a bomb waits while the ring runs", 1, c.actionQueueSize);
		c.keyPressed(-5);
		Thread.sleep(500);
		assertEquals("no charge while an effect runs", 0, c.chargeCount);
		c.keyReleased(-5);
	}

	@Test
	public void hardModeCostsOneMoreHealthAndScoresFiveHalves() throws Exception
	{
		// Difficulty 1 sets settings[2]. The same 3-damage bullet costs 4 hp (19 to 15), and an
		// enemy score of 3 pays 3 * 5 / 2 = 7 in integer arithmetic.
		GameCanvas c = Phone.newGame(1);
		assertEquals(1, c.settings[2]);
		Sprite b = PlayTest.shoot(c, 3);
		assertTrue(Phone.waitFor(2000, () -> !b.active));
		Phone.nextTick(c);
		assertEquals(15, c.player.hp);
		Sprite e = PlayTest.enemy(c, 1, 88, 60);
		e.score = 3;
		int score = c.player.score;
		LevelTest.kill(c, e);
		assertEquals(score + 7, c.player.score);
		c.settings[2] = 0;
		c.saveGame(0);
	}

	@Test
	public void levelDataHoldsWhatTheLevelFlowReads() throws Exception
	{
		GameCanvas c = Phone.canvas();
		int[][][] tables = {SpawnTableA.table, SpawnTableB.table, SpawnTableC.table};
		int[][][] scripts = {StageOneData.scripts, StageTwoData.scripts, StageThreeData.scripts};
		// Per-level expectations, indexed 0 to 2: mid-boss and boss kinds, the row after the
		// mid-boss with its minimum frame, the earliest boss frame, the kind range, map rows and
		// tile-sheet size.
		int[] midBoss = {5, 15, 26}, boss = {6, 18, 27}, jump = {80, 79, 78}, jumpFrame = {875, 1001, 1100};
		int[] bossDialog = {1530, 1485, 1776}, low = {0, 10, 20}, high = {8, 19, 28};
		byte[][] maps = {MapData.tilesA, MapData.tilesB, MapData.tilesC};
		int[] mapRows = {101, 108, 111}, sheet = {12, 8, 18};
		for (int l = 0; l < 3; l++) {
			int[] frames = c.levelSpawnTable[l];
			assertEquals(frames.length, tables[l].length);
			int restart = c.restartIndex[l];
			// restartIndex must be the first row at or after restartFrames, since the row before
			// it lies earlier.
			assertTrue(frames[restart - 1] < c.restartFrames[l] && frames[restart] >= c.restartFrames[l]);
			assertTrue(frames[c.loopRestartIndex[l]] >= c.loopRestartFrames[l]);
			assertTrue(frames[jump[l]] >= jumpFrame[l]);
			int midBossRow = -1, bossRow = -1;
			for (int r = 0; r < frames.length; r++) {
				int kind = tables[l][r][3];
				// Column 3 of each row is its kind, inside the level's range or 51. Column 4 picks
				// its script, whose entry 3 repeats the kind; entry 2 counts steps of 3 ints plus
				// 5 more, so a count of 4 needs at least 17 ints.
				assertTrue(kind >= low[l] && kind <= high[l] || kind == 51);
				int[] script = scripts[l][tables[l][r][4]];
				assertEquals(kind, script[3]);
				assertTrue(script.length >= 3 * script[2] + 5);
				// A row is held when it lies in either repeating section, from that section's
				// restart row up to its end frame. Ground kinds there whose script[5] is at most
				// 8, or exactly 27, must have column 1 above 0.
				boolean held = r >= restart && frames[r] <= c.endFrames[l] || r >= c.loopRestartIndex[l] && frames[r] <= c.loopEndFrames[l];
				if (held && !c.isFlying(kind) && (script[5] <= 8 || script[5] == 27)) {
					assertTrue("ground enemies of the repeating sections start on screen", tables[l][r][1] > 0);
				}
				// For kind 27 only, every third entry from index 7 is checked against the five
				// allowed start values.
				for (int a = 7; kind == 27 && a < script.length; a += 3) {
					int p = script[a];
					assertTrue("type 7 shots start on the 8 headings they turn on", p == 0 || p == 5 || p == 11 || p == 15 || p == 16);
				}
				if (kind == midBoss[l]) {
					midBossRow = r;
				}
				if (kind == boss[l]) {
					bossRow = r;
				}
			}
			assertTrue("the mid-boss comes once, before the section that repeats", midBossRow >= 0 && midBossRow < restart);
			// The boss row must come no earlier than its dialog frame and before the loop section.
			assertTrue(frames[bossRow] >= bossDialog[l] && bossRow < c.loopRestartIndex[l]);
			// Each map holds rows times 11 bytes, for example 101 * 11 = 1111 for level 1, and
			// every byte must index the level's tile sheet (0 to 11 for level 1).
			assertEquals(mapRows[l] * 11, maps[l].length);
			for (int t = 0; t < maps[l].length; t++) {
				assertTrue(maps[l][t] >= 0 && maps[l][t] < sheet[l]);
			}
		}
	}
}
