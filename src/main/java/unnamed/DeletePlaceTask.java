/*
 * Builds a PlaceService deletePlace request naming the user and the place, posts it with
 * XmlRpcClient.post, and maps the reply's status to "SUCCESS" or to a ServiceException with that
 * status as its message. A null reply becomes a communication ServiceException, and any Throwable
 * thrown on the way becomes the result itself.
 */
package unnamed;

/**
 * Deletes one of the user's places and reports "SUCCESS" or a ServiceException to the listener.
 */
public final class DeletePlaceTask extends AbstractRpcTask {

    private long userId;
    private long placeId;
    private RequestDispatcher callback;

    public DeletePlaceTask(long userId, long placeId, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.placeId = placeId;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:place:PlaceService' method='deletePlace' version='1.1.0'>");
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            request.append("<param name='placeid'><long>" + placeId + "</long></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // the status is the root's text
                String status = response.getRoot().getText(0);
                // Only the exact, case-sensitive text SUCCESS counts; any other status becomes the
                // exception message.
                if (status.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            result = t;
        }
        // The result reaches the listener only if callback.removeRequest for this task's kind
        // returns true; otherwise it is dropped without a call.
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
