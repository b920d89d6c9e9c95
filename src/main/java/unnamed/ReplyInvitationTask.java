/*
 * Answers a friend invitation with one XML-RPC call and passes the outcome to a listener. run
 * writes both ids as long elements along with the response text, posts the request, and yields
 * "SUCCESS" or a ServiceException carrying the server's code. A null reply becomes a communication
 * error and any Throwable becomes the result. The listener is called only when removeRequest on
 * the dispatcher returns true for this task's kind.
 */
package unnamed;

/**
 * Reply an invitation
 */
public final class ReplyInvitationTask extends AbstractRpcTask {

    private long userId;
    private long friendId;
    private String response;
    private RequestDispatcher callback;

    public ReplyInvitationTask(long userId, long friendId, String response, RequestDispatcher callback, int kind, final ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.friendId = friendId;
        this.response = response;
        this.callback = callback;
    }

    public final void run() {
        Object result = null;
        try {
            final XmlRpcClient xmlRpc = new XmlRpcClient();

            final long userId = this.userId;
            final long friendId = this.friendId;
            final String response = this.response;

            final StringBuffer xmlRpcMessage = new StringBuffer();
            xmlRpcMessage.append("<?xml version='1.0' ?>");
            xmlRpcMessage.append("<request service='com:zalrano:service:user:UserService' method='replyToInvitation' version='1.1.0'>");
            xmlRpcMessage.append("<param name='userid'>").append("<long>").append(userId).append("</long>").append("</param>");
            xmlRpcMessage.append("<param name='friendid'>").append("<long>").append(friendId).append("</long>").append("</param>");
            // The response string is copied into the parameter as given, without a type element or
            // escaping, so callers must supply text that is already valid there; a null response
            // becomes the word null.
            xmlRpcMessage.append("<param name='response'>").append(response).append("</param>");

            xmlRpcMessage.append("</request>");

            final XmlResponse xmlResponse = XmlRpcClient.post(xmlRpcMessage.toString());
            if (xmlResponse == null) {
                // remote call failed
                result = new ServiceException("remote xml rpc communication error");
            } else {
                final TagNode resultNode = xmlResponse.getRoot();
                final String responseCode = resultNode.getValue(0);

                // should return success
                if (responseCode.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    result = new ServiceException(responseCode);
                }
            }
        } catch (Throwable t) {
            result = t;
        }

        if (callback.removeRequest(super.getKind())) {
            getListener().onResult(result);
        }
    }

}
