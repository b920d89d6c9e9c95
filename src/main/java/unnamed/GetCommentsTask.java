/*
 * Sends UserService getComments with the user id, num and offset as given, then walks the reply: a
 * status field, a total, and, when the total is above 0, a list of comment structs. Each struct
 * becomes one UserEntry whose fields are matched by the name in attribute 0. readUser fills a
 * UserSummary from a nested struct, and valueOf reads one field's text. As in the other tasks, the
 * result goes to the listener only when callback.removeRequest(getKind()) returns true.
 */
package unnamed;

import java.util.Vector;

/**
 * Fetches a page of the comments written on a user's profile and delivers a Vector of UserEntry
 * (comment text as name, writer as user), a ServiceException or the thrown error.
 */
public final class GetCommentsTask extends AbstractRpcTask {

    private long userId;
    private int count;
    private int offset;
    private RequestDispatcher callback;

    public GetCommentsTask(long userId, int count, int offset, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.count = count;
        this.offset = offset;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:user:UserService' method='getComments' version='1.1.0'>");
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            request.append("<param name='num'><int>" + count + "</int></param>");
            request.append("<param name='offset'><int>" + offset + "</int></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                XmlNode fields = response.getRoot().getElement(0);
                String status = fields.getElement(0).getText(0);
                if (status.equals("SUCCESS")) {
                    // A SUCCESS reply with a total of 0 still yields this empty Vector, never
                    // null.
                    Vector comments = new Vector(1);
                    // field 1 is the total; the list in field 2 is read only when it is above 0
                    if (Integer.parseInt(fields.getElement(1).getElement(0).getText(0)) > 0) {
                        XmlNode list = fields.getElement(2).getElement(0);
                        // The loop follows the list's own size, not the total, so a total of 5
                        // with 3 structs gives 3 entries.
                        for (int i = 0; i < list.size(); i++) {
                            XmlNode comment = list.getElement(i);
                            UserEntry entry = new UserEntry();
                            for (int j = 0; j < comment.size(); j++) {
                                TagNode field = comment.getElement(j);
                                // Fields other than COMMENT and USER_SUMMARY are skipped; an entry
                                // missing either one is still added, with that part left unset.
                                String name = field.getAttributeValue(0);
                                if (name.equals("COMMENT")) {
                                    entry.setName(valueOf(field));
                                } else if (name.equals("USER_SUMMARY")) {
                                    entry.setUser(readUser(field.getElement(0)));
                                }
                            }
                            comments.addElement(entry);
                        }
                    }
                    result = comments;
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

    /**
     * Unknown field names are ignored here too, leaving those UserSummary properties unset.
     */
    private static UserSummary readUser(XmlNode struct) {
        UserSummary user = new UserSummary();
        for (int k = 0; k < struct.size(); k++) {
            TagNode field = struct.getElement(k);
            String name = field.getAttributeValue(0);
            if (name.equals("USER_ID")) {
                // An empty USER_ID value makes valueOf return null, and Long.parseLong(null)
                // throws NumberFormatException, which run catches and delivers in place of the
                // whole list.
                user.setUserId(Long.parseLong(valueOf(field)));
            } else if (name.equals("DISPLAY_NAME")) {
                user.setDisplayName(valueOf(field));
            } else if (name.equals("STATUS")) {
                user.setStatus(valueOf(field));
            } else if (name.equals("THUMBNAIL_URL")) {
                user.setThumbnailUrl(valueOf(field));
            }
        }
        return user;
    }

    // The value element of a field; an empty one has no text child and gives null.
    private static String valueOf(TagNode field) {
        TagNode value = field.getElement(0);
        // A value element holding the text Hi gives "Hi"; only its first child is read.
        return value.size() > 0 ? value.getText(0) : null;
    }
}
