/*
 * Builds an XML request that sets a place's URL for a user, posts it through XmlRpcClient and
 * turns the reply into the string "SUCCESS" or an error object. Any throwable raised on the way
 * becomes the result, and the listener hears it only when removeRequest returns true for this
 * task's kind.
 */
package unnamed;

/**
 * Sets the web address of one of the user's places; reports "SUCCESS" or a ServiceException.
 */
public final class PlaceUrlTask extends AbstractRpcTask {

    private long userId;
    private long placeId;
    private String url;
    private RequestDispatcher callback;

    public PlaceUrlTask(long userId, long placeId, String url, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.placeId = placeId;
        this.url = url;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:place:PlaceService' method='setURL' version='1.1.0'>");
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            request.append("<param name='placeid'><long>" + placeId + "</long></param>");
            // the URL is free text inside the request
            request.append("<param name='url'><string>" + NewsFeedHandler.escapeXml(url) + "</string></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            // A null response becomes a ServiceException with a fixed message, so the listener
            // never receives a null result.
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // the status is the root's text
                String status = response.getRoot().getText(0);
                if (status.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    // Any other status text becomes the exception's message, so listeners can show
                    // the server's own words.
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            result = t;
        }
        // When removeRequest returns false for this kind, the result is dropped and no listener is
        // called.
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
