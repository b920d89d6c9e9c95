/*
 * Builds an XML-RPC request that sets one user's birthday, posts it, and turns the reply into a
 * single result object for a listener. run gathers one of three outcomes: the string "SUCCESS", a
 * ServiceException carrying the reply's status code, or any thrown Throwable. The listener
 * receives it only when the dispatcher removes the pending request for this task's kind.
 */
package unnamed;

public final class SetBirthdayTask extends AbstractRpcTask {

    private long userId;

    private String birthday;

    private RequestDispatcher session;

    public SetBirthdayTask(long userId, String birthday, RequestDispatcher session, int taskId,
            ResultListener listener) {
        super(taskId, listener);
        this.userId = userId;
        this.birthday = birthday;
        this.session = session;
    }

    /**
     * Sends the birthday to the user service and hands the outcome ("SUCCESS" or an error) to the listener.
     */
    public final void run() {
        Object result = null;
        try {
            XmlRpcClient client = new XmlRpcClient();
            long userId = this.userId;
            String birthday = this.birthday;

            StringBuffer request = new StringBuffer();

            request.append("<?xml version='1.0' ?>");
            // The service, method and version attributes select the remote call, and each
            // parameter follows as a named, typed child element.
            request.append("<request service='com:zalrano:service:user:UserService' method='setBirthday' version='1.1.0'>");
            request.append(new StringBuffer().append("<param name='userid'><long>").append(userId).append("</long></param>")
                    .toString());
            // The birthday goes through escapeXml so markup characters in it become entities,
            // while the numeric user id needs no escaping.
            request.append(new StringBuffer().append("<param name='birthday'><string>").append(escapeXml(birthday)).append(
                    "</string></param>").toString());
            request.append("</request>");

            XmlResponse response = XmlRpcClient.post(request.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                TagNode rpc = response.getRoot();

                // The root element's first attribute is read as the status code, and any value
                // other than exactly "SUCCESS" becomes the exception message.
                String code = rpc.getAttributeValue(0);
                if (code.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    result = new ServiceException(code);
                }
            }
        } catch (Throwable e) {
            // Catching Throwable turns every failure into the delivered result instead of letting
            // it escape run.
            result = e;
        }

        // If removeRequest returns false, the result is dropped and the listener is never called.
        if (session.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }

    // Escapes XML special characters so the value cannot alter the request structure.
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        // Each character is either copied or replaced by its entity, so "a<b" becomes "a&lt;b".
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '\'':
                escaped.append("&apos;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            default:
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
