// Stand-in for the sms:// protocol (JSR-120) in MicroEmulator, whose Connector opens scheme://... through org.microemu.cldc.<scheme>.Connection: prints and keeps each text sent.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * No network: a sent text is printed on standard output and added to SENT, which a test can read.
 */
public class Connection implements ConnectionImplementation, MessageConnection {

    /** Every TextMessage sent so far, oldest first. */
    public static final Vector SENT = new Vector();

    private String address;

    public Connection() {
    }

    /** MicroEmulator's entry point: name is the whole URL, such as "sms://+8613800000000". */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        if (message == null) {
            throw new NullPointerException();
        }
        System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
        SENT.addElement(message);
    }

    /**
     * This does nothing, so sending after close still works, while in JSR-120 send then throws
     * IOException.
     */
    public void close() {
    }

    private static final class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
