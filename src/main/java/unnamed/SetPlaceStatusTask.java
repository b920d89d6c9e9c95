/*
 * Sends the message service's markRead call for one message of a user, with both ids as long
 * params, and returns "SUCCESS" or a ServiceException with the status text. No free text goes into
 * the request, so nothing is escaped.
 */
package unnamed;

/**
 * Marks one of the user's messages as read; reports "SUCCESS" or a ServiceException.
 */
public final class SetPlaceStatusTask extends AbstractRpcTask {

    private long userId;
    private long messageId;
    private RequestDispatcher callback;

    public SetPlaceStatusTask(long userId, long messageId, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.messageId = messageId;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:message:MessageService' method='markRead' version='1.1.0'>");
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            request.append("<param name='message_id'><long>" + messageId + "</long></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            // A null response is reported as a communication error, not as a failed status.
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // the status is the root's text
                String status = response.getRoot().getText(0);
                if (status.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            // Any throwable, including runtime errors raised while reading the reply, is handed on
            // as the result.
            result = t;
        }
        // The result reaches the listener only when removeRequest returns true for this task's
        // kind.
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
