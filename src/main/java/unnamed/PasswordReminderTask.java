/*
 * Sends a password-reminder request for one email address to a remote XML-RPC email service and
 * reports the outcome to a listener. run builds the request text, inserting the address through
 * escapeXml, and posts it. The reply becomes either the string "SUCCESS" or a ServiceException
 * that carries the returned status, and any thrown Throwable becomes the result itself. The
 * listener is called only when requestGate.removeRequest for this task's kind returns true, so a
 * request already removed there has its result dropped.
 */
package unnamed;

public final class PasswordReminderTask extends AbstractRpcTask {

    private String email;

    private RequestDispatcher requestGate;

    public PasswordReminderTask(String email,
            RequestDispatcher requestGate, int requestKind,
            ResultListener listener) {
        super(requestKind, listener);
        this.email = email;
        this.requestGate = requestGate;
    }

    public final void run() {
        Object result = null;
        try {
            XmlRpcClient client = new XmlRpcClient();

            String emailAddress = this.email;

            // form request
            StringBuffer requestData = new StringBuffer();
            requestData.append("<?xml version='1.0' ?>");
            requestData
                    .append("<request service='com:zalrano:service:email:EmailService'");
            requestData.append(" method='sendPasswordReminder' version='1.1.0'>");
            requestData
                    .append(new StringBuffer().append(
                            "<param name='emailaddress'><string>").append(
                            escapeXml(emailAddress))
                            .append("</string></param>").toString());
            requestData.append("</request>");

            // post is called statically; a null reply is treated as a communication failure and
            // reported as a ServiceException rather than thrown.
            XmlResponse response = XmlRpcClient.post(requestData.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                TagNode rootNode = response.getRoot();
                // The first value of the root node is taken as the status; any text other than
                // SUCCESS becomes the message of the ServiceException handed to the listener.
                String status = rootNode.value(0);
                if (status.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable e) {
            // Catching Throwable means parse errors and runtime exceptions also reach the listener
            // as the result object, so listeners must check its type.
            result = e;
        }

        // The request is removed only after the result is settled, whatever the outcome.
        boolean isRemoved = requestGate.removeRequest(super.getKind());
        if (isRemoved) {
            getListener().onResult(result);
        }
    }

    // escapes XML markup characters so user input cannot alter the request
    private static String escapeXml(String text) {
        // A null address is returned as null rather than escaped.
        if (text == null) {
            return null;
        }
        // For example, O'Neil&Co becomes O&apos;Neil&amp;Co; all other characters are copied
        // unchanged.
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '\'':
                out.append("&apos;");
                break;
            case '"':
                out.append("&quot;");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }

}
