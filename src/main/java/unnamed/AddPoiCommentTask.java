/*
 * Posts a comment on a point of interest as one XML-RPC call and hands the outcome to a listener.
 * run writes the id as a long and the comment, passed through escapeXml, as a string into the
 * request text. It posts the text and yields "SUCCESS" or a ServiceException carrying the server's
 * code; a null reply becomes a communication error and any Throwable is itself the result.
 * Delivery happens only if removeRequest on the dispatcher returns true for this task's kind.
 */
package unnamed;

/**
 * Add a comment to a POI
 */
public final class AddPoiCommentTask extends AbstractRpcTask {

    private long poiId;
    private String comment;
    private RequestDispatcher callback;

    public AddPoiCommentTask(long poiId, String comment, RequestDispatcher callback, int kind, final ResultListener listener) {
        super(kind, listener);
        this.poiId = poiId;
        this.comment = comment;
        this.callback = callback;
    }

    public final void run() {
        Object result = null;
        try {
            final XmlRpcClient xmlRpc = new XmlRpcClient();

            final long poiId = this.poiId;
            final String comment = this.comment;

            final StringBuffer xmlRpcMessage = new StringBuffer();
            xmlRpcMessage.append("<?xml version='1.0' ?>");
            xmlRpcMessage.append("<request service='com:zalrano:service:poi:POIService' method='addComment' version='1.1.0'>");
            xmlRpcMessage.append("<param name='poiid'>").append("<long>").append(poiId).append("</long>").append("</param>");
            // Escaping keeps quotes and angle brackets in user text from ending the string element
            // early. A null comment comes back null from escapeXml, and StringBuffer.append then
            // writes it as the four letters null.
            xmlRpcMessage.append("<param name='comment'>").append("<string>").append(escapeXml(comment)).append("</string>").append("</param>");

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

    /**
     * Replaces each of the five XML special characters with its entity and copies every other
     * character unchanged, so "it's <ok>" becomes "it&apos;s &lt;ok&gt;"; null in gives null out.
     */
    private static String escapeXml(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\'': out.append("&apos;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
