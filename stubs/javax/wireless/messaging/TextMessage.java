// Stand-in for javax.wireless.messaging.TextMessage (JSR-120): a message whose payload is text.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
