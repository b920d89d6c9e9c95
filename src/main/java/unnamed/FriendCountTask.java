/*
 * Sends UserService getFriendCount for one user through XmlRpcClient.post and reads a two-field
 * reply: a status, and on SUCCESS the count, which the listener gets as a String. A null reply, a
 * non-SUCCESS status or any thrown error becomes the result instead, and the listener is called
 * only when callback.removeRequest(getKind()) returns true.
 */
package unnamed;

/**
 * Asks for the number of friends of a user and delivers it as a decimal String.
 */
public final class FriendCountTask extends AbstractRpcTask {

    private long userId;
    private RequestDispatcher callback;

    public FriendCountTask(long userId, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:user:UserService' method='getFriendCount' version='1.1.0'>");
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // field 0 of the result holds the status, field 1 the count
                XmlNode fields = response.getRoot().getElement(0);
                String status = fields.getElement(0).getText(0);
                if (status.equals("SUCCESS")) {
                    // Parsing and then concatenating normalises the text, so "042" arrives as
                    // "42"; a count that is not an int throws NumberFormatException, which the
                    // catch turns into the result.
                    result = "" + Integer.parseInt(fields.getElement(1).getElement(0).getText(0));
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            result = t;
        }
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
