// Stand-in for javax.wireless.messaging.MessageConnection (JSR-120): what Connector.open("sms://...") returns.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks JSR-120's receive, listener and binary-message members.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
