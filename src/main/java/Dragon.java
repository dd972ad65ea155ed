/*
 * The first startApp builds the canvas and makes it current; later starts, such as after pauseApp,
 * reuse that same canvas and only call start again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口: shows the one GameCanvas and hands the phone's start, pause and exit to it.
 */
public class Dragon extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
		canvas.start();
	}

	protected void pauseApp()
	{
		canvas.pause();
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
