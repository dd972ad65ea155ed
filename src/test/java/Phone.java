/*
 * Test harness shared by every test class. The first call boots the Dragon MIDlet in a headless
 * MicroEmulator and keeps its GameCanvas in static fields, so all tests run against one game and
 * one record store. Keys go straight to the canvas's keyPressed and keyReleased. The helpers
 * navigate to the title, to a title menu entry or to a running level, and waitFor polls the
 * canvas's public fields while the game loop runs on its own thread.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet Dragon once in a headless MicroEmulator and drives its canvas
 * through the key handlers, as the phone does.
 */
public class Phone
{
	static Dragon midlet;
	static GameCanvas canvas;

	static synchronized GameCanvas canvas() throws Exception
	{
		if (canvas == null) {
			// The system class loader makes the MIDlet's GameCanvas the same class the tests
			// compile against, so the cast below and direct field access work.
			Headless.main(new String[] {"--appclassloader", "system", "Dragon"});
			waitFor(10000, new Condition() {
				public boolean holds() {
					midlet = (Dragon) MIDletBridge.getCurrentMIDlet();
					return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
				}
			});
			canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
		}
		return canvas;
	}

	/** Presses and releases a key, held over one tick of the game loop as a finger would. */
	static void key(int code) throws Exception
	{
		canvas.keyPressed(code);
		Thread.sleep(110);
		canvas.keyReleased(code);
	}

	/** Brings the game back to the title screen with its menu closed. */
	static GameCanvas title() throws Exception
	{
		final GameCanvas c = canvas();
		if (c.state == 9) {
			c.showNotify();
		}
		waitFor(20000, new Condition() {
			public boolean holds() {
				return c.state >= 2;
			}
		});
		// Runs up to 20 rounds, with one press chosen from the current screen: -7 backs out of
		// sub-screens and an open title menu, -6 opens the in-game menu, and inside that menu the
		// cursor is walked up to entry 7, which returns to the title.
		for (int i = 0; i < 20 && !(c.state == 2 && !c.menuOpen && !c.resetPending); i++) {
			if (c.state >= 6 || c.newGameMenuOpen || c.loadMenuOpen || c.stageListOpen || c.soundMenuOpen) {
				key(-7);
			} else if (c.state == 2) {
				key(c.menuOpen ? -7 : 0);
			} else if (!c.inMenu) {
				c.levelFrame = Math.max(c.levelFrame, 1);
				key(-6);
			} else {
				for (int k = 0; k < 8 && c.menuCursor != 7; k++) {
					key(-1);
				}
				key(-5);
			}
			Thread.sleep(150);
		}
		waitFor(5000, new Condition() {
			public boolean holds() {
				return c.state == 2 && !c.resetPending;
			}
		});
		return c;
	}

	/** Opens entry n of the title menu (1 开始游戏 … 7 退出游戏). */
	static GameCanvas titleMenu(int n) throws Exception
	{
		GameCanvas c = title();
		key(-6);
		// Makes at most 8 down presses to reach entry n; a cursor already on n needs none.
		for (int i = 0; i < 8 && c.menuCursor != n; i++) {
			key(-2);
		}
		key(-5);
		return c;
	}

	/** Starts a new game on the given difficulty, skips the story and waits for level 1 to run. */
	static GameCanvas newGame(int difficulty) throws Exception
	{
		final GameCanvas c = titleMenu(1);
		// A single down press switches between the two difficulties, 0 and 1.
		if (difficulty != c.dialogChoice) {
			key(-2);
		}
		key(-5);
		waitFor(5000, new Condition() {
			public boolean holds() {
				return c.overlayActive;
			}
		});
		key(42);
		waitFor(5000, new Condition() {
			public boolean holds() {
				return !c.overlayActive && c.levelFrame > 2;
			}
		});
		return c;
	}

	/** Waits for the game loop to finish the tick it is in. */
	static void nextTick(GameCanvas c) throws Exception
	{
		// The level frame serves as the tick marker. The assert fails if it does not move within 2
		// s, as happens while a menu freezes play.
		int tick = c.levelFrame;
		assertTrue(waitFor(2000, () -> c.levelFrame != tick));
	}

	/** Waits up to the given time for the condition; true when it held. */
	static boolean waitFor(long millis, Condition c) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (c.holds()) {
				return true;
			}
			Thread.sleep(20);
		}
		// A last check after the deadline, so a condition that became true during the final sleep
		// still counts.
		return c.holds();
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}
}
