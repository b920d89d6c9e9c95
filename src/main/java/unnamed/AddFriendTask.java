/*
 * Sends an addFriend request for one user and friend id pair as a hand-built XML document through
 * XmlRpcClient, then turns the reply into a single result object for a ResultListener. The
 * constructor only stores its arguments and run does all the work. run builds and posts the
 * request, maps the first value of the reply root to a string or a ServiceException, and catches
 * any Throwable as the result. The listener is called only when the RequestDispatcher's
 * removeRequest returns true for this task's kind.
 */
package unnamed;

public final class AddFriendTask extends AbstractRpcTask {
    private long userId;
    private long friendId;
    private String message2;
    private RequestDispatcher tracker;

    public AddFriendTask(long userId, long friendId, String message, RequestDispatcher tracker, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.friendId = friendId;
        this.message2 = message;
        this.tracker = tracker;
    }

    // Escapes markup characters so user text cannot alter the request XML.
    private static String escapeXml(String s) {
        // Null input passes through as null, and the request builder's StringBuffer.append then
        // writes the four characters "null". For example, "Tom & <Jo>" becomes "Tom &amp;
        // &lt;Jo&gt;".
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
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
                    out.append(ch);
                    break;
            }
        }
        return out.toString();
    }

    public final void run() {
        Object obj = null;
        try {
            XmlRpcClient client = new XmlRpcClient();
            long userId = this.userId;
            long friendId = this.friendId;
            String message = this.message2;
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version='1.0' ?>");
            buffer.append("<request service='com:zalrano:service:user:UserService' method='addFriend' version='1.1.0'>");
            // Only the message is escaped, because the two ids are appended as numbers and cannot
            // carry markup.
            buffer.append(new StringBuffer().append("<param name='userid'><long>").append(userId).append("</long></param>").toString());
            buffer.append(new StringBuffer().append("<param name='friendid'><long>").append(friendId).append("</long></param>").toString());
            buffer.append(new StringBuffer().append("<param name='message'><string>").append(escapeXml(message)).append("</string></param>").append("</request>").toString());
            XmlResponse response = client.post(buffer.toString());
            // A null reply from post is reported as a ServiceException rather than thrown.
            if (response == null) {
                obj = new ServiceException("remote xml rpc communication error");
            } else {
                TagNode result = response.getRoot();
                // The status code is the first value of the root tag. SUCCESS passes through as
                // that exact string, which listeners compare against with equals.
                String code = result.getValue(0);
                if (code.equals("SUCCESS")) {
                    obj = "SUCCESS";
                } else if (code.equals("CANNOT_FRIEND_YOURSELF")) {
                    obj = "Cannot friend yourself";
                } else if (code.equals("USER_ALREADY_FRIEND")) {
                    obj = TextUtils.translate("|:USER_ALREADY_FRIEND");
                } else if (code.equals("USER_ALREADY_FRIEND")) {
                    obj = TextUtils.translate("|:USER_ALREADY_FRIEND");
                } else {
                    // Any code not listed becomes the ServiceException message, so the raw server
                    // code reaches the user.
                    obj = new ServiceException(code);
                }
            }
        } catch (Throwable th) {
            // Anything thrown, including a null status code failing equals, is passed on as the
            // result object itself.
            obj = th;
        }
        // When removeRequest returns false, the result is dropped and the listener is never
        // called.
        if (tracker.removeRequest(super.getKind())) {
            getListener().onResult(obj);
        }
    }
}
