/*
 * Chooses title menu entry 7 and waits up to 3 s for the emulator to drop the current MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the title menu ends the MIDlet; it runs last, as nothing runs after an exit. */
public class TitleExitTest
{
	@Test
	public void exitFromTheTitleMenuEndsTheMidlet() throws Exception
	{
		Phone.titleMenu(7);
		assertTrue(Phone.waitFor(3000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet));
	}
}
