package unnamed;

/**
 * This class sets the rating of a place.
 */
public final class SetRatingTask extends BaseTask
{
    private long poiId;
    private int rating;
    private RequestGate listener4;


    /**
     * Constructor.
     *
     * @param poiId
     *            the place's id
     * @param rating
     *            the user's rating
     * @param listener4
     *            the request gate to report completion to
     * @param requestType
     *            this operation's request type
     * @param l
     *            the object to call onResult on when finished
     */
    public SetRatingTask(long poiId, int rating, RequestGate listener4, int requestType, ResultListener l) {
        super(requestType, l);

        this.poiId = poiId;
        this.rating = rating;
        this.listener4 = listener4;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Sends setRating for poiId. The listener gets SUCCESS, an ErrorResult with the server's
        // return code, or any Throwable raised.
        Object result = null;
        try {
            // Here is the real URL-specific code. First we make the XML/RPC
            // request.
            new XmlRpcClient();
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:poi:POIService' method='setRating' version='1.1.0'>");
            request.append(new StringBuffer().append("<param name='poiid'><long>").append(poiId).append("</long></param>")
                .toString());
            // The rating is sent as a plain int, and no range is checked here.
            request.append(new StringBuffer().append("<param name='rating'><int>").append(rating)
                .append("</int></param></request>").toString());

            XmlRpcResponse xmlrpcresp = XmlRpcClient.execute(request.toString());
            if (xmlrpcresp == null) {
                result = new ErrorResult("remote xml rpc communication error");
            }
            else {
                String returnCode = xmlrpcresp.getMainNode().getValue(0);
                // The plain string SUCCESS is the value RatingCallback tests for before showing
                // its confirmation.
                if (returnCode.equals("SUCCESS")) {
                    // We return some sort of success object directly
                    result = "SUCCESS";
                }
                else {
                    // No? Just return the failure string.
                    result = new ErrorResult(returnCode);
                }
            }
        }
        // If any exceptions happen just pass them on.
        catch (Throwable x) {
            result = x;
        }

        // Tell the listener (app) that we're done.
        if (listener4.removeRequest(getRequestType())) {
            // Delivered only if the gate still held this request type; otherwise the result is
            // dropped.
            getListener().onResult(result);
        }
    }
}
