// Stand-in for a phone's SMS service: MicroEmulator's Connector opens "sms://..." through this class.
// It prints each message and refuses it, as a phone with no SMS service would, so no purchase is paid.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	/** Set only by a test: from 0 on, send waits that many milliseconds and succeeds instead. */
	public static long testDelay = -1;

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection conn = new Connection();
		conn.address = name;
		return conn;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		System.out.println("SMS to " + address + ": " + ((Text) msg).text);
		if (testDelay < 0) {
			throw new IOException("no SMS service");
		}
		try {
			Thread.sleep(testDelay);
		} catch (InterruptedException e) {
			throw new IOException("interrupted");
		}
	}

	public void close() {
	}

	static final class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
