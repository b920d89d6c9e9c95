/*
 * Sends an invitation to a list of email addresses through one XML-RPC call and reports the
 * outcome to a listener. run writes each address, escaped, as a string element inside one list
 * parameter, posts the text, and yields "SUCCESS" or a ServiceException with the server's code. A
 * null reply becomes a communication error. Any Throwable, such as one from a null list or a
 * non-String element, becomes the result, and the listener is called only when removeRequest
 * returns true for this task's kind.
 */
package unnamed;

import java.util.Vector;

public final class InviteEmailTask extends AbstractRpcTask {

    private Vector emails;
    private RequestDispatcher callback;

    public InviteEmailTask(final Vector emails, final RequestDispatcher callback, int kind, final ResultListener listener) {
        super(kind, listener);
        this.emails = emails;
        this.callback = callback;
    }

    public final void run() {
        Object result = null;
        try {
            final XmlRpcClient xmlRpc = new XmlRpcClient();

            final Vector emailList = emails;

            final StringBuffer xmlRpcMessage = new StringBuffer();
            xmlRpcMessage.append("<?xml version='1.0' ?>");
            xmlRpcMessage.append("<request service='com:zalrano:service:email:EmailService' method='sendInvite' version='1.1.0'>");

            // The addresses follow "<list>" in the request text.
            xmlRpcMessage.append("<param name='email'><list>");
            // An empty Vector still sends a list element with no strings in it. Each element is
            // cast to String, so an element of another type throws ClassCastException, which the
            // catch below hands to the listener.
            for (int i = 0; i < emailList.size(); ++i) {
                xmlRpcMessage.append("<string>").append(escapeXml((String) emailList.elementAt(i))).append("</string>");
            }
            xmlRpcMessage.append("</list></param>");
            xmlRpcMessage.append("</request>");

            final XmlResponse xmlResponse = XmlRpcClient.post(xmlRpcMessage.toString());
            if (xmlResponse == null) {
                // remote call failed
                result = new ServiceException("remote xml rpc communication error");
            } else {
                final TagNode resultNode = xmlResponse.getRoot();
                // The first value under the root is the status code that decides between success
                // and a ServiceException.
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
     * Escapes the five XML special characters, e.g. a&b becomes a&amp;b.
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
