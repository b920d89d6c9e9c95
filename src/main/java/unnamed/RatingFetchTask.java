/*
 * Asks the POI service for the rating of one point of interest, then walks the reply's fields for
 * the one named AVERAGE and returns its integer in an IntValueHolder. Failures arrive as a
 * ServiceException or as the caught throwable, and are delivered only if removeRequest returns
 * true for this task's kind.
 */
package unnamed;

/**
 * Requests the rating of a point of interest and reports its AVERAGE in an IntValueHolder.
 */
public final class RatingFetchTask extends AbstractRpcTask {

    private long poiId;
    private RequestDispatcher callback;

    public RatingFetchTask(long poiId, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.poiId = poiId;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:poi:POIService' method='getRating' version='1.1.0'>");
            request.append("<param name='poiid'><long>" + poiId + "</long></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // The root's first element holds the fields; its first child carries the status
                // text, and the rest are the data fields.
                XmlNode fields = response.getRoot().getElement(0);
                String status = fields.getElement(0).getText(0);
                if (status.equals("SUCCESS")) {
                    IntValueHolder rating = new IntValueHolder();
                    // fields after the status are named by their first attribute
                    for (int i = 1; i < fields.size(); i++) {
                        TagNode field = fields.getElement(i);
                        // Fields other than AVERAGE are ignored; if several match, the last one's
                        // value stays, and if none matches, the holder is returned as constructed.
                        if (field.getAttributeValue(0).equals("AVERAGE")) {
                            // A non-numeric value makes parseInt throw NumberFormatException,
                            // which the catch below hands to the listener instead of a holder.
                            rating.setValue(Integer.parseInt(field.getElement(0).getText(0)));
                        }
                    }
                    result = rating;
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
}
