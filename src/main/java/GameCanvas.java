/*
 * Loads a pack of byte entries into a static array and parses a SpriteSet from one entry on
 * request; loadResource must run before loadSpriteSet, and clearEffectSlot drops the pack so later
 * loads throw. run ticks every 50 ms: until Bootstrap.loaded it runs one Bootstrap step per tick,
 * and it repaints a progress bar on each tick that is not paused. After loading, a number key
 * starts an SMS send whose status paint shows under the bar.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Indexed by sendStatus: 0 while a send runs, 1 sent, 2 not sent.
	 */
	static final String[] SEND_STATES = { "sending", "sent", "not sent" };

	static int sendStatus = 0;
	static int retryCount = 1;
	static SpriteSet[] sprites = new SpriteSet[38];

	// Entries of the pack that loadResource read, by sprite id; null where the pack has none.
	private static byte[][] entries;

	/**
	 * Volatile because pause and resume run on another thread than run's loop.
	 */
	private volatile boolean paused = false;
	private boolean sendStarted = false;

	public GameCanvas(cMidlet midlet) {
		setFullScreenMode(true);
	}

	/**
	 * Pack layout: an entry count, then for each id the entry's length in bytes and its bytes.
	 */
	static final void loadResource(String name) throws IOException {
		DataInputStream in = new DataInputStream(GameCanvas.class.getResourceAsStream(name));
		try {
			// Entries with a length of 0 or less stay null, so loadSpriteSet throws for them.
			byte[][] read = new byte[in.readInt()][];
			for (int id = 0; id < read.length; id++) {
				int length = in.readInt();
				if (length > 0) {
					read[id] = new byte[length];
					in.readFully(read[id]);
				}
			}
			// Set only after the whole pack is read, so a failed read keeps the previous pack.
			entries = read;
		} finally {
			in.close();
		}
	}

	static final SpriteSet loadSpriteSet(int id) throws IOException {
		if (entries == null || entries[id] == null) {
			throw new IOException("no sprite set " + id);
		}
		// Each call parses a new SpriteSet from the entry's bytes.
		return new SpriteSet(new DataInputStream(new ByteArrayInputStream(entries[id])));
	}

	static final void clearEffectSlot() {
		entries = null;
	}

	public final void run() {
		Bootstrap.resetSteps();
		while (true) {
			if (!paused) {
				if (!Bootstrap.loaded) {
					Bootstrap.runStep();
				}
				// Repaints after loading too, so the send status stays current.
				repaint();
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}

	protected final void keyPressed(int keyCode) {
		if (Bootstrap.loaded && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
			sendStarted = true;
			// Number keys have consecutive codes, so KEY_NUM2 gives 2.
			SmsSender.startSending(keyCode - KEY_NUM0);
		}
	}

	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		// step runs from -1 to stepTable.length + 17, where loading ends.
		int total = Bootstrap.stepTable.length + 18;
		// Step starts at -1, so step + 1 steps are done; for a table of 20 rows, total is 38 and
		// step 5 fills 6/38 of w - 20.
		int done = Bootstrap.loaded ? total : Bootstrap.step + 1;
		// An outline of width w - 21 spans w - 20 pixels, like the fill.
		g.drawRect(10, h / 2 - 5, w - 21, 10);
		g.fillRect(10, h / 2 - 5, (w - 20) * done / total, 10);
		if (sendStarted) {
			g.drawString(SEND_STATES[sendStatus], w / 2, h / 2 + 10, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
