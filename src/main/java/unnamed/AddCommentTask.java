package unnamed;

/**
 * This class attempts to add the provided comment.
 */
public final class AddCommentTask extends BaseTask
{
    private long userId;
    private String comment;
    private RequestGate listener3;

    /**
     * Constructor.
     *
     * @param userId
     *            the user's user id
     * @param comment
     *            the user's comment to add
     * @param listener3
     *            the request gate to report completion to
     * @param requestType
     *            this operation's request type
     * @param l
     *            the object to call onResult on when finished
     */
    public AddCommentTask(long userId, String comment, RequestGate listener3, int requestType, ResultListener l) {
        super(requestType, l);

        this.userId = userId;
        this.comment = comment;
        this.listener3 = listener3;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Builds an addComment request, sends it and hands the listener one of three results: the
        // string SUCCESS, an ErrorResult carrying the server's return code, or the Throwable that
        // was raised.
        Object result = null;
        try {
            // Here is the real URL-specific code. First we make the XML/RPC
            // request.
            new XmlRpcClient();
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:user:UserService' method='addComment' version='1.1.0'>");
            request.append(new StringBuffer().append("<param name='userid'><long>").append(userId).append("</long></param>")
                .toString());
            // The comment is user text placed in element content, so it is escaped. The user id is
            // a long and needs no escaping.
            request.append(new StringBuffer().append("<param name='comment'><string>").append(escapeXml(comment))
                .append("</string></param></request>").toString());

            XmlRpcResponse xmlrpcresp = XmlRpcClient.execute(request.toString());

            if (xmlrpcresp == null) {
                result = new ErrorResult("remote xml rpc communication error");
            }
            else {
                // The return code is the first value of the main node. If it is null, equals
                // throws and that exception becomes the result.
                String returnCode = xmlrpcresp.getMainNode().getValue(0);
                if (returnCode.equals("SUCCESS")) {
                    result = "SUCCESS";
                }
                else {
                    // No? Just return the failure string.
                    result = new ErrorResult(returnCode);
                }
            }
        }
        // If any exceptions happen just pass them on.
        catch (Throwable x) {
            result = x;
        }

        // Tell the listener (app) that we're done.
        if (listener3.removeRequest(getRequestType())) {
            // The result is delivered only if the gate still held this request type; otherwise it
            // is dropped.
            getListener().onResult(result);
        }
    }

    /**
     * Escapes the characters that have a meaning in XML text.
     *
     * @param text
     *            the text to escape, may be null
     * @return the escaped text, or null for null
     */
    private static String escapeXml(String text) {
        // Each character is handled once, so the order of the tests does not matter: "a<b & c"
        // becomes "a&lt;b &amp; c". Quotes pass through unchanged.
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                escaped.append("&amp;");
            }
            else if (ch == '<') {
                escaped.append("&lt;");
            }
            else if (ch == '>') {
                escaped.append("&gt;");
            }
            else {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
