/*
 * Entry point: the first startApp creates the display and GameCanvas and runs the canvas on its
 * own thread. Later startApp calls show the canvas again and resume it, and pauseApp pauses it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMidlet extends MIDlet {
	/**
	 * Set by the constructor so SmsSender can read application properties.
	 */
	static cMidlet instance;
	static GameCanvas gameCanvas = null;
	static Display display = null;

	public cMidlet() {
		instance = this;
	}

	public final void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
		}

		if (gameCanvas == null) {
			gameCanvas = new GameCanvas(instance);

			display.setCurrent(gameCanvas);
			(new Thread(gameCanvas)).start();
		} else {
			display.setCurrent(gameCanvas);
			gameCanvas.resume();
		}
	}

	public final void pauseApp() {
		this.notifyPaused();
		gameCanvas.pause();
	}

	public final void destroyApp(boolean unconditional) {
		this.notifyDestroyed();
	}
}
