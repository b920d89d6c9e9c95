package unnamed;

/**
 * Implements xml rpc call to add comment
 * for the specified place.
 */
public final class AddPlaceCommentTask extends AbstractRpcTask {

    private long placeId;

    private String comment;

    private RequestDispatcher queue;

    /**
     * Creates an xml rpc call task
     * to add comment for the specified place.
     * @param placeId the place id of the place to add comment for
     * @param comment the comment to add
     * @param queue the queue which the task should report to when done
     * @param kind the kind of request
     * @param listener the listener to call back on result
     */
    public AddPlaceCommentTask(long placeId, String comment,
            RequestDispatcher queue, int kind, ResultListener listener) {

        // kind identifies this request at the dispatcher; run delivers the result only while the
        // dispatcher still holds that kind.
        super(kind, listener);
        this.placeId = placeId;
        this.comment = comment;
        this.queue = queue;
    }


    /**
     * Submits the comment and delivers the result to the listener.
     */
    public void run() {
        // default result to null
        Object result = null;
        // Every Throwable, including a failure reading the status, becomes the result, so the
        // listener gets a String or a Throwable and never an exception thrown out of run.
        try {
            // The client instance is discarded; post is called statically below.
            new XmlRpcClient();

            // get the place id and comment from the task
            long id = placeId;
            String s = comment;

            // build xml request
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version='1.0' ?>");
            buffer
                .append(
                    "<request service='com:zalrano:service:place:PlaceService' method='addComment' version='1.1.0'>"
            );
            // The id is written in decimal, e.g. 42 gives <long>42</long>.
            buffer.append(
                "<param name='placeid'><long>" + id + "</long></param>"
            );
            // Escaping keeps a comment containing & or < inside its string element; a null comment
            // is written as "null".
            buffer.append(
                "<param name='comment'><string>" + escapeXml(s) + "</string></param></request>"
            );

            // submit request
            XmlResponse response = XmlRpcClient.post(buffer.toString());

            // A null reply is delivered as a ServiceException, the same type as a non-SUCCESS
            // status.
            if (response == null) {
                // communication error
                result = new ServiceException(
                    "remote xml rpc communication error"
                );
            } else {
                // extract status node
                XmlElement status = response.getRoot();

                // extract status code
                String code = status.getValue(0);

                // Any status other than the exact text SUCCESS is reported as a ServiceException
                // carrying that status.
                if (code.equals("SUCCESS")) {
                    // Listeners tell success apart by the result being a String.
                    result = "SUCCESS";
                } else {
                    // report status as error
                    result = new ServiceException(code);
                }
            }
        } catch (Throwable e) {
            // return exception as result
            result = e;
        }

        // Delivery depends on the dispatcher still holding this kind; a false return drops the
        // result silently.
        if (queue.removeRequest(super.getKind())) {
            // deliver result
            getListener().onResult(result);
        }
    }

    /**
     * Escapes xml special characters so the text stays inside its element.
     */
    private static String escapeXml(String text) {
        // Null is returned as is, so concatenation produces the literal text "null".
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        // Only &, <, > and ' are replaced, e.g. "a<b & c" becomes "a&lt;b &amp; c"; double quotes
        // pass through.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                escaped.append("&amp;");
            } else if (ch == '<') {
                escaped.append("&lt;");
            } else if (ch == '>') {
                escaped.append("&gt;");
            } else if (ch == '\'') {
                escaped.append("&apos;");
            } else {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
