/*
 * Sends one text message on a background thread and reports the outcome in GameCanvas.sendStatus.
 * startSending reads the address and the kind-specific payload from application properties, resets
 * the status to 0, and starts the thread. The run loop calls sendTextMessage once a second until
 * the status becomes 1 or 2.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable {

	private static boolean running = false;

	private static String payload;

    private static String address;

	public static final void startSending(int kind) {
		address = cMidlet.instance.getAppProperty("SMS-Address");
		payload = cMidlet.instance.getAppProperty("SMS-Payload-" + kind);
		GameCanvas.sendStatus = 0;
		running = true;
		(new Thread(new SmsSender())).start();
	}

	public static final void sendTextMessage() {
		MessageConnection conn = null;

		try {
			long t0 = System.currentTimeMillis();
			conn = (MessageConnection) Connector.open(address);

            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(payload);
			conn.send(msg);

			// For example, if retryCount is 1 and the send took 500 ms, retryCount drops to 0 and
			// the status becomes 1.
			GameCanvas.retryCount--;
			conn.close();
			long t1 = System.currentTimeMillis();
			if ((GameCanvas.retryCount > 0) || (t1 - t0 <= 100L)) {
				GameCanvas.sendStatus = 2;
			} else {
				GameCanvas.sendStatus = 1;
			}
		} catch (NumberFormatException e) {
			// status stays unchanged while retries remain, so the loop tries again
			if (GameCanvas.retryCount <= 0) {
				GameCanvas.sendStatus = 1;
			}
		} catch (Exception e) {
			// Any other failure ends the loop with status 2.
			GameCanvas.sendStatus = 2;
		}

		if (GameCanvas.sendStatus == 1) {
			running = false;
			// Status 1 also restores retryCount to 1 for the next send.
			GameCanvas.retryCount = 1;
		} else if (GameCanvas.sendStatus == 2) {
			running = false;
		}
	}

	public final void run() {
		while (running) {
			try {
				sendTextMessage();
				Thread.sleep(1000L);
			} catch (Exception ignored) {}
		}
	}
}
