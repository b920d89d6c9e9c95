// Stand-in for javax.wireless.messaging.Message (JSR-120): a message with its sms:// address.
package javax.wireless.messaging;

/**
 * JSR-120's Message also has setAddress and getTimestamp.
 */
public interface Message {
    String getAddress();
}
