/*
 * Checks the front end on the shared emulator: startup to the title, title menu navigation, the
 * help, ranking and about screens, the sound setting and its record, reloading records into a
 * second canvas, and pause and resume. The states read here are 2 for the title, 3 for play, 6
 * help, 7 about, 8 ranking and 9 paused.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Start, title menu, help, ranking, settings, about, records, pause. */
public class StartTest
{
	@Test
	public void startsThroughSplashesAndLoadingToTheTitleWithTheLevelRunning() throws Exception
	{
		GameCanvas c = Phone.canvas();
		assertTrue(Phone.waitFor(20000, () -> c.state == 2));
		// After loading, image slot 0 is released and slot 137 is loaded; the level frame keeps
		// advancing behind the title.
		assertNull("the loading slot is released", c.images[0]);
		assertNotNull(c.images[137]);
		int tick = c.levelFrame;
		assertTrue("the level runs behind the title", Phone.waitFor(5000, () -> c.levelFrame > tick + 5));
	}

	@Test
	public void titleMenuMovesWrapsAndClosesWithTheRightSoftKey() throws Exception
	{
		GameCanvas c = Phone.title();
		Phone.key(-6);
		assertTrue(c.menuOpen);
		// Cursor 1 is the first entry: up wraps to 7, and down wraps back to 1.
		c.menuCursor = 1;
		Phone.key(-1);
		assertEquals("up from the first entry wraps to the last", 7, c.menuCursor);
		Phone.key(-2);
		assertEquals(1, c.menuCursor);
		Phone.key(-7);
		assertFalse(c.menuOpen);
	}

	@Test
	public void helpPagesUpAndDownAndGoesBack() throws Exception
	{
		GameCanvas c = Phone.titleMenu(3);
		assertEquals(6, c.state);
		// Ten downs and one up run the help paging past its last page and back; repaint draws the
		// page reached before -7 returns.
		for (int i = 0; i < 10; i++) {
			Phone.key(-2);
		}
		Phone.key(-1);
		c.repaint();
		Phone.key(-7);
		assertEquals(2, c.state);
	}

	@Test
	public void rankingAndAboutOpenAndReturn() throws Exception
	{
		GameCanvas c = Phone.titleMenu(4);
		assertEquals(8, c.state);
		Phone.key(-7);
		assertEquals(2, c.state);
		assertTrue("the menu is still open", c.menuOpen);
		// Leaving the ranking keeps the title menu open, so the cursor walks to entry 6, about
		// (state 7), which fire closes.
		for (int i = 0; i < 8 && c.menuCursor != 6; i++) {
			Phone.key(-2);
		}
		Phone.key(-5);
		assertEquals(7, c.state);
		Phone.key(-5);
		assertEquals(2, c.state);
	}

	@Test
	public void soundSettingTogglesAndIsSavedInRecordOne() throws Exception
	{
		GameCanvas c = Phone.titleMenu(5);
		assertTrue(c.soundMenuOpen);
		// settings[1] is 0 or 1, so 1 - before is the toggled value. Byte 1 of record 1 must hold
		// it, and a second toggle restores the starting value.
		byte before = c.settings[1];
		Phone.key(-2);
		Phone.key(-5);
		assertEquals(1 - before, c.settings[1]);
		Phone.key(-7);
		assertFalse(c.soundMenuOpen);
		RecordStore rs = RecordStore.openRecordStore("dragon1", false);
		assertEquals(1 - before, rs.getRecord(1)[1]);
		rs.closeRecordStore();
		Phone.titleMenu(5);
		Phone.key(-2);
		Phone.key(-5);
		Phone.key(-7);
		assertEquals(before, c.settings[1]);
	}

	@Test
	public void recordsSurviveARestart() throws Exception
	{
		GameCanvas c = Phone.title();
		c.player.score = 4321;
		c.insertHighScore();
		c.saveGame(1);
		c.settings[0] = 2;
		c.saveGame(0);
		// A second canvas reading the records through loadGame(1) must see the unlock and the top
		// score written by the first.
		GameCanvas again = new GameCanvas(Phone.midlet);
		again.loadGame(1);
		assertEquals(2, again.settings[0]);
		assertEquals(c.highScores[0], again.highScores[0]);
		assertTrue(again.highScores[0] >= 4321);
		c.settings[0] = 1;
		c.saveGame(0);
	}

	@Test
	public void pauseStopsPlayAndResumeOpensTheInGameMenu() throws Exception
	{
		GameCanvas c = Phone.newGame(0);
		// pauseApp moves the game to state 9 and freezes the frame. startApp resumes into play
		// with the in-game menu open, and its fire entry continues.
		Phone.midlet.pauseApp();
		assertEquals(9, c.state);
		int tick = c.levelFrame;
		Thread.sleep(400);
		assertEquals("play stops", tick, c.levelFrame);
		Phone.midlet.startApp();
		assertEquals(3, c.state);
		assertTrue(c.inMenu);
		Phone.key(-5);
		assertFalse("resume entry continues", c.inMenu);
	}
}
