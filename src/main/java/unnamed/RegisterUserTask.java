/*
 * Registers a new user over XML-RPC on a worker thread and reports to the listener. run escapes
 * the user's fields into a registerNewUser request, posts it, and on SUCCESS collects the returned
 * user name and password into a NameValue. A non-SUCCESS status becomes a ServiceException with
 * that text, and a missing response becomes a communication-error ServiceException. Any throwable
 * is delivered as it is.
 */
package unnamed;

public final class RegisterUserTask extends AbstractRpcTask {
    private TypedValue userInfo;
    private RequestDispatcher callback;
    
    public RegisterUserTask(final TypedValue userInfo, final RequestDispatcher callback, final int n, final ResultListener resultListener) {
        super(n, resultListener);
        this.userInfo = userInfo;
        this.callback = callback;
    }
    
    // escapes XML markup characters so user input cannot alter the request document
    private static String escapeXml(final String value) {
        // Null passes through unchanged; otherwise each of the five markup characters becomes its
        // entity and everything else is copied, e.g. a<b&c gives a&lt;b&amp;c.
        if (value == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public void run() {
        Object o = null;
        try {
            final XmlRpcClient xmlRpcClient = new XmlRpcClient();
            final TypedValue userInfo = this.userInfo;
            final String s = null;
            final StringBuffer sb = new StringBuffer();
            sb.append("<?xml version='1.0' ?>");
            sb.append("<request service='com:zalrano:service:security:SecurityService' method='registerNewUser' version='1.1.0'>");
            sb.append("<param name='info'><struct type='com:zalrano:service:security:NewUserInfo'>");
            // The TypedValue's name is sent as EMAIL_ADDRESS, its value as DISPLAY_NAME and its
            // type as PASSWORD.
            sb.append(new StringBuffer().append("<field name='EMAIL_ADDRESS'><string>").append(escapeXml(userInfo.getName())).append("</string></field>").toString());
            sb.append(new StringBuffer().append("<field name='GENDER'>").append(s).append("</field>").toString());
            sb.append(new StringBuffer().append("<field name='BIRTHDAY'><string>").append(s).append("</string></field>").toString());
            sb.append(new StringBuffer().append("<field name='DISPLAY_NAME'><string>").append(escapeXml(userInfo.getValue())).append("</string></field>").toString());
            sb.append(new StringBuffer().append("<field name='LOGIN_NAME'><string>").append(s).append("</string></field>").toString());
            sb.append(new StringBuffer().append("<field name='PASSWORD'><string>").append(escapeXml(userInfo.getType())).append("</string></field>").toString());
            sb.append("</struct></param></request>");
            final XmlResponse post;
            // post returning null means no reply arrived; this is reported as an error result, not
            // thrown.
            if ((post = XmlRpcClient.post(sb.toString())) == null) {
                o = new ServiceException("remote xml rpc communication error");
            }
            else {
                final XmlNode root = post.getRoot();
                String text;
                // The first field of the reply's first child carries the status text.
                if ((text = root.getChild(0).getChild(0).getText(0)).equals("SUCCESS")) {
                    final NameValue o2 = new NameValue();
                    // Unlike the rating reply, the scan starts at index 0, and a field is used
                    // only when it has a nested value node whose text is non-null; a non-numeric
                    // USER_ID makes parseLong throw, which turns the whole result into that
                    // exception.
                    for (int i = 0; i < root.getChild(0).getChildCount(); ++i) {
                        final String name;
                        // USER_NAME fills the key and PASSWORD the value of the returned
                        // NameValue; a field absent from the reply leaves that side unset.
                        if ((name = root.getChild(0).getChild(i).getName(0)).equals("USER_NAME") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getText(0) != null) {
                            o2.setKey(root.getChild(0).getChild(i).getChild(0).getText(0));
                        }
                        if (name.equals("PASSWORD") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getText(0) != null) {
                            o2.setValue(root.getChild(0).getChild(i).getChild(0).getText(0));
                        }
                        if (name.equals("USER_ID") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getText(0) != null) {
                            Long.parseLong(root.getChild(0).getChild(i).getChild(0).getText(0));
                        }
                        if (name.equals("SECURITY_TOKEN") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getText(0) != null) {
                            root.getChild(0).getChild(i).getChild(0).getText(0);
                        }
                        if (name.equals("USER_ACTIVATION_TOKEN") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getText(0) != null) {
                            root.getChild(0).getChild(i).getChild(0).getText(0);
                        }
                        if (name.equals("PARTNER_UNIQUE_ID") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getText(0) != null) {
                            root.getChild(0).getChild(i).getChild(0).getText(0);
                        }
                    }
                    o = o2;
                }
                else {
                    o = new ServiceException(text);
                }
            }
        }
        catch (Throwable t) {
            o = t;
        }
        // Delivery depends on removeRequest confirming that a pending request of this kind was
        // removed; otherwise the result is dropped.
        if (this.callback.removeRequest(super.getKind())) {
            this.getListener().onResult(o);
        }
    }
}
