package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS on a worker and reports "SUCCESS", "SEND SMS FAILURE" or a thrown Throwable to the
 * listener.
 */
public final class SmsSender extends AbstractRpcTask {
	private String phoneNumber;
	private String message;
	private RequestDispatcher taskRunner;

	/**
	 * The SMS task needs the destination phone number and the message text
	 * 
	 * @param phoneNumber
	 * @param message
	 * @param taskRunner
	 */
	public SmsSender(String phoneNumber, String message,
			RequestDispatcher taskRunner, int requestType,
			ResultListener listener) {
		super(requestType, listener);
		this.phoneNumber = phoneNumber;
		this.message = message;
		this.taskRunner = taskRunner;
	}

	public void run() {
		Object result = null;

		try {
			
			String sendStatus = sendSms(this.phoneNumber, this.message);
			
			if (sendStatus.equals("SUCCESS")) {
				result = "SUCCESS";
			}else {
				result = sendStatus;
			}
			
		} catch (Throwable t) {
			result = t;
		}

		/* remove this request, then method return true */
		if (this.taskRunner.removeRequest(this.getKind())) {
			ResultListener listener = this.getListener();
			listener.onResult(result);
		}
	}
	
	
	
	/*
	 * Sends the text as an SMS; returns "SUCCESS" or "SEND SMS FAILURE".
	 */
	private static String sendSms(final String addr, final String msg) {
		try {
			// Construct the message URL.
			String urlStr = "sms://" + addr;

			// Open a connection.
			MessageConnection smsconn = (MessageConnection) Connector.open(urlStr);

			// Create the message to send!
			TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
			txtmessage.setPayloadText(msg);

			// Send the message.
			smsconn.send(txtmessage);
			// The connection is closed only when sending succeeds; on any caught exception it
			// stays open.
			smsconn.close();

		} catch (ConnectionNotFoundException cnfe) {
			// Missing SMS support, a denied permission and I/O errors all give the same failure
			// string.
			return "SEND SMS FAILURE";
		} catch (SecurityException se) {
			return "SEND SMS FAILURE";
		} catch (IOException e) {
			return "SEND SMS FAILURE";
		}
		
		
		return "SUCCESS";
	}


}
