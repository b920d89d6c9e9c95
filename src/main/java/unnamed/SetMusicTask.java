package unnamed;

/**
 * Implements xml rpc call to set music
 * for the specified user.
 */
public final class SetMusicTask extends AbstractRpcTask {

    private long userId;

    private String music;

    private RequestDispatcher queue;

    /**
     * Creates an xml rpc call task
     * to set music for the specified user.
     * @param userId the user id of the user to set music for
     * @param music the music to set
     * @param queue the queue which the task should report to when done
     * @param kind the kind of request
     * @param listener the listener to call back on result
     */
    public SetMusicTask(long userId, String music, RequestDispatcher queue,
            int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.music = music;
        this.queue = queue;
    }


    /**
     * Submits the request and delivers the result to the listener.
     */
    public void run() {
        // default result to null
        Object result = null;
        try {
            // The client instance is discarded; post is called statically below, so this line only
            // runs the constructor.
            new XmlRpcClient();

            // get the user id and music from the task
            long id = userId;
            String s = music;

            // build xml request
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version='1.0' ?>");
            buffer
                .append(
                    "<request service='com:zalrano:service:user:UserService' method='setMusic' version='1.1.0'>"
            );
            buffer.append(
                "<param name='userid'><long>" + id + "</long></param>"
            );
            // The music text is escaped so characters like & or < cannot close the string element
            // early; a null music is appended as the text "null".
            buffer.append(
                "<param name='music'><string>" + escapeXml(s) + "</string></param></request>"
            );

            // submit request
            XmlResponse response = XmlRpcClient.post(buffer.toString());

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

                // Only the exact text SUCCESS counts as success; any other status text becomes the
                // message of a ServiceException.
                if (code.equals("SUCCESS")) {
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

        // The result is delivered only if the dispatcher still held this kind; if removeRequest
        // returns false, the listener is never called.
        if (queue.removeRequest(super.getKind())) {
            // deliver result
            getListener().onResult(result);
        }
    }

    /**
     * Escapes xml special characters so the text stays inside its element.
     */
    private static String escapeXml(String text) {
        // Null passes through unchanged, so the caller's concatenation writes "null" rather than
        // failing.
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                escaped.append("&amp;");
            } else if (ch == '<') {
                escaped.append("&lt;");
            } else if (ch == '>') {
                escaped.append("&gt;");
            } else if (ch == '\'') {
                // Apostrophes are escaped because the request attributes use single quotes; double
                // quotes are left as they are.
                escaped.append("&apos;");
            } else {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
