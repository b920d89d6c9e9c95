/*
 * Builds an XML-RPC isFriend request from the two ids, posts it through XmlRpcClient, and turns
 * the reply into one result object: the answer text on SUCCESS, or a ServiceException carrying the
 * status or a communication error. Any thrown Throwable becomes the result itself. The result
 * reaches the listener only if the dispatcher still holds a request of this task's kind.
 */
package unnamed;

/**
 * Asks whether the owner of a profile is a friend of the viewer; delivers the answer as the String
 * "TRUE" or "FALSE".
 */
public final class IsFriendTask extends AbstractRpcTask {

    private long viewerId;
    private long ownerId;
    private RequestDispatcher callback;

    public IsFriendTask(long viewerId, long ownerId, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.viewerId = viewerId;
        this.ownerId = ownerId;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:user:UserService' method='isFriend' version='1.1.0'>");
            request.append("<param name='userid'><long>" + viewerId + "</long></param>");
            request.append("<param name='friendid'><long>" + ownerId + "</long></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // field 0 of the result holds the status, field 1 the answer
                XmlNode fields = response.getRoot().getElement(0);
                String status = fields.getElement(0).getText(0);
                if (status.equals("SUCCESS")) {
                    result = fields.getElement(1).getElement(0).getText(0);
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            // Errors in building, posting or parsing are handed to the listener as the result
            // instead of escaping run.
            result = t;
        }
        // When removeRequest returns false, the result is dropped and the listener is not called.
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
