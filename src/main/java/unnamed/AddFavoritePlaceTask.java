/*
 * Adds a place to a user's favorites through one XML-RPC call run as a task, turning every outcome
 * into a single result object for the listener. run builds the request text from the user and
 * place ids, posts it with XmlRpcClient.post, and maps the first value under the reply's root to a
 * String or a ServiceException. Any Throwable thrown on the way becomes the result instead. The
 * listener is told only when the dispatcher's removeRequest returns true for this task's kind.
 */
package unnamed;

/**
 * Add a POI to user's favorite place
 */
public final class AddFavoritePlaceTask extends AbstractRpcTask {

    private long userId;
    private long placeId;
    private RequestDispatcher callback;

    public AddFavoritePlaceTask(long userId, long placeId, RequestDispatcher callback, int kind, final ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.placeId = placeId;
        this.callback = callback;
    }

    public final void run() {
        Object result = null;
        try {
            final XmlRpcClient xmlRpc = new XmlRpcClient();

            final long userId = this.userId;
            final long placeId = this.placeId;

            final StringBuffer xmlRpcMessage = new StringBuffer();
            xmlRpcMessage.append("<?xml version='1.0' ?>");
            xmlRpcMessage.append("<request service='com:zalrano:service:user:UserService' method='addFavoritePlace' version='1.1.0'>");
            xmlRpcMessage.append("<param name='userid'>").append("<long>").append(userId).append("</long>").append("</param>");
            xmlRpcMessage.append("<param name='placeid'>").append("<long>").append(placeId).append("</long>").append("</param>");

            xmlRpcMessage.append("</request>");

            final XmlResponse xmlResponse = XmlRpcClient.post(xmlRpcMessage.toString());
            // A null reply from post means no parsed document came back, and it is reported as a
            // communication ServiceException.
            if (xmlResponse == null) {
                // remote call failed
                result = new ServiceException("remote xml rpc communication error");
            } else {
                final TagNode resultNode = xmlResponse.getRoot();
                final String responseCode = resultNode.getValue(0);

                // should return success
                if (responseCode.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else if (responseCode.equals("PLACE_ALREADY_FAVORITE")) {
                    result = "Place already favorite!";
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

}
