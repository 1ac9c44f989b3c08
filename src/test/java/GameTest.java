/*
 * Starts MicroEmulator headless with cMidlet once, waits until Bootstrap reports loading done,
 * then drives loading steps, tables and SMS sends through static state. Standard output is
 * captured, so tests can read each message the SMS connection prints. Tests that change
 * Bootstrap.step or loaded first pause the midlet, then resume it and wait until loading is done
 * again, so later tests find a loaded game.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game's state is static and MicroEmulator starts once a JVM: all tests share one started cMidlet. */
public class GameTest {
	/**
	 * Final value of Bootstrap.step: it runs from -1 to stepTable.length + 17.
	 */
	static final int LAST_STEP = Bootstrap.stepTable.length + 17;
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void startMidlet() throws Exception {
		System.setOut(new PrintStream(printed, true));
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "Program.jad", "cMidlet"});
		// Polls 200 times at 50 ms, about 10 s, before failing.
		waitFor(() -> Bootstrap.loaded);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// Fails only if the condition is still false after the last poll.
		assertTrue(condition.getAsBoolean());
	}

	static void pause() throws InterruptedException {
		cMidlet.instance.pauseApp();
		Thread.sleep(200); // lets a tick that began before the pause end
	}

	/** Lets the last send's thread end (it sleeps 1 s after each attempt), then starts a send and waits for its end. */
	static int send(Runnable start) throws InterruptedException {
		Thread.sleep(1100);
		// Cleared so contains() sees only this send's output.
		printed.reset();
		start.run();
		// 0 means sending; the result is 1 (sent) or 2 (not sent).
		waitFor(() -> GameCanvas.sendStatus != 0);
		return GameCanvas.sendStatus;
	}

	@Test
	public void startingLoadsEverySpriteSetAndDropsThePack() {
		assertEquals(LAST_STEP, Bootstrap.step);
		for (int[] row : Bootstrap.stepTable) {
			SpriteSet set = GameCanvas.sprites[row[0]];
			assertNotNull(set);
			// Rows with 0 in the second column have their pixel data dropped and an image for
			// every frame in palette 0; other rows have none built.
			if (row[1] == 0) {
				assertNull(set.frames);
				for (int f = 0; f < set.images[0].length; f++) {
					assertNotNull("sprite " + row[0] + " frame " + f, set.images[0][f]);
				}
			} else {
				assertNull(set.images[0][0]);
			}
		}
		assertEquals(0xD01000, GameCanvas.sprites[12].palettes[0][0] & 0xFFFFFF);
		assertEquals(144, GameCanvas.sprites[13].palettes[0][0] >>> 24);
		for (int f = 0; f <= 150; f++) {
			assertNotNull(GameCanvas.sprites[0].images[0][f]);
		}
		for (int f = 0; f <= 170; f++) {
			assertNotNull(GameCanvas.sprites[1].images[0][f]);
		}
		try {
			GameCanvas.loadSpriteSet(0);
			fail("the pack is still kept");
		} catch (IOException expected) {
		}
	}

	@Test
	public void pauseHaltsLoadingAndStartGoesOn() throws Exception {
		pause();
		// Set while paused, so the loop runs no step; the sleep checks that step stays put.
		Bootstrap.step = LAST_STEP - 4;
		Bootstrap.loaded = false;
		Thread.sleep(300);
		assertEquals(LAST_STEP - 4, Bootstrap.step);
		// Resuming runs the four remaining steps.
		cMidlet.instance.startApp();
		waitFor(() -> Bootstrap.loaded);
		assertEquals(LAST_STEP, Bootstrap.step);
	}

	@Test
	public void aStepThatThrowsIsRetried() throws Exception {
		pause();
		Bootstrap.step = 0;
		Bootstrap.loaded = false;
		Bootstrap.runStep(); // the pack is dropped: no set to build
		// A step that throws leaves step and loaded unchanged.
		assertEquals(0, Bootstrap.step);
		assertFalse(Bootstrap.loaded);
		try {
			GameCanvas.loadResource("/2");
			GameCanvas.loadSpriteSet(2);
			fail("id 2 has no entry");
		} catch (IOException expected) {
		}
		// With a pack loaded again, the same step succeeds and step moves on.
		Bootstrap.runStep();
		assertEquals(1, Bootstrap.step);
		Bootstrap.step = LAST_STEP - 1; // the last step drops the pack again
		cMidlet.instance.startApp();
		waitFor(() -> Bootstrap.loaded);
	}

	@Test
	public void knownIdsAreTheTableIdsAndZeroAndOne() {
		for (int[] row : Bootstrap.stepTable) {
			assertTrue(Bootstrap.isKnownId(row[0]));
		}
		assertTrue(Bootstrap.isKnownId(0));
		assertTrue(Bootstrap.isKnownId(1));
		assertFalse(Bootstrap.isKnownId(2));
	}

	@Test
	public void levelTableRows() {
		int[][] table = GameData.buildLevelTable();
		assertEquals(9, table.length);
		for (int r = 0; r < 9; r++) {
			assertEquals(4, table[r].length);
			// Row 0 starts with 0 and every other row with -1; column 2 holds r + 1, except -100
			// in the last row.
			assertEquals(r == 0 ? 0 : -1, table[r][0]);
			assertEquals(r < 8 ? r + 1 : -100, table[r][2]);
		}
	}

	@Test
	public void aSendThroughThePhoneIsRefusedWithTheJadsMessage() throws Exception {
		// With testDelay at -1 the connection refuses the message, so the status is 2.
		assertEquals(2, send(() -> SmsSender.startSending(1)));
		assertTrue(printed.toString().contains("SMS to sms://5550100: BUY 1"));
		assertEquals(1, GameCanvas.retryCount);
	}

	@Test
	public void onlyASlowSendWithNoRetriesLeftPays() throws Exception {
		org.microemu.cldc.sms.Connection.testDelay = 150;
		try {
			// A 150 ms send succeeds; with retryCount 1 it ends as sent, with 2 as not sent, and
			// retryCount is 1 after each.
			assertEquals(1, send(() -> SmsSender.startSending(1)));
			assertEquals(1, GameCanvas.retryCount);
			GameCanvas.retryCount = 2;
			assertEquals(2, send(() -> SmsSender.startSending(1)));
			assertEquals(1, GameCanvas.retryCount);
		} finally {
			// Restored so later sends are refused again.
			org.microemu.cldc.sms.Connection.testDelay = -1;
		}
	}

	@Test
	public void aNumberKeyAfterLoadingStartsItsSend() throws Exception {
		assertEquals(2, send(() -> cMidlet.gameCanvas.keyPressed(Canvas.KEY_NUM2)));
		assertTrue(printed.toString().contains("SMS to sms://5550100: BUY 2"));
		pause();
		Bootstrap.loaded = false;
		// While loading is not done the key is ignored, and the status stays 2 from the last send.
		cMidlet.gameCanvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(2, GameCanvas.sendStatus);
		// Restored so later tests find the game loaded and running.
		Bootstrap.loaded = true;
		cMidlet.instance.startApp();
	}
}
