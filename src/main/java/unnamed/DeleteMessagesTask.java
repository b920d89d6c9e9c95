/*
 * Builds one MessageService delete request from the user id and every id in messageIds, posts it
 * with XmlRpcClient.post, and turns the reply into "SUCCESS" or a ServiceException carrying the
 * returned status. Whatever run ends with, even a thrown error, is handed to the listener only
 * when callback.removeRequest(getKind()) returns true.
 */
package unnamed;

import java.util.Vector;

/**
 * Deletes the given messages of a user in one request; reports "SUCCESS" or a ServiceException.
 */
public final class DeleteMessagesTask extends AbstractRpcTask {

    private long userId;
    private Vector messageIds;
    private RequestDispatcher callback;

    public DeleteMessagesTask(long userId, Vector messageIds, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.messageIds = messageIds;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:message:MessageService' method='delete' version='1.1.0'>");
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            request.append("<param name='message_ids'><list>");
            // Each id is written by string concatenation inside its own long element: ids 3 and 9
            // give <list><long>3</long><long>9</long></list>, and an empty Vector sends an empty
            // list.
            for (int i = 0; i < messageIds.size(); i++) {
                request.append("<long>" + messageIds.elementAt(i) + "</long>");
            }
            request.append("</list></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // the status is the root's text
                String status = response.getRoot().getText(0);
                if (status.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            // Any Throwable, whether a failed post or a missing node, becomes the result instead
            // of escaping the thread.
            result = t;
        }
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
