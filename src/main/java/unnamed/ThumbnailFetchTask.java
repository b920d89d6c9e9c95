/*
 * Builds an XML-RPC getMediaAsset request for one media id and size, posts it through XmlRpcClient
 * when the task runs, and turns the reply into either an EntryHolder or an error object. Every
 * outcome, including any Throwable thrown along the way, ends up in the single result variable.
 * That result reaches the listener only if the callback dispatcher's removeRequest returns true
 * for this task's kind.
 */
package unnamed;

/**
 * Asks for one media asset (a place or POI image) at the given size. On success the listener gets
 * an EntryHolder whose entry carries the id, the thumbnail URL as title and the image URL as name.
 */
public final class ThumbnailFetchTask extends AbstractRpcTask {

    private long mediaId;
    private String size;
    private RequestDispatcher callback;

    public ThumbnailFetchTask(long mediaId, String size, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.mediaId = mediaId;
        this.size = size;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:place:PlaceService' method='getMediaAsset' version='1.1.0'>");
            // The id goes in a typed long element, while the size string is appended as the
            // parameter's text just as it was given.
            request.append("<param name='id'><long>" + mediaId + "</long></param>");
            request.append("<param name='size'>" + size + "</param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            // A null reply is turned into a ServiceException result rather than thrown, so the
            // listener still gets an answer.
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                XmlNode fields = response.getRoot().getElement(0);
                // The first field's first text is the status word; any value other than SUCCESS
                // becomes the ServiceException message.
                String status = fields.getElement(0).getText(0);
                if (status.equals("SUCCESS")) {
                    // field 1 holds the image struct; its fields are named by their first attribute
                    XmlNode image = fields.getElement(1).getElement(0);
                    PersonEntry entry = new PersonEntry();
                    // Fields other than ID, THUMBNAIL_URL and URL are skipped; a missing one
                    // leaves that property of the entry unset.
                    for (int i = 0; i < image.size(); i++) {
                        TagNode field = image.getElement(i);
                        String name = field.getAttributeValue(0);
                        String value = field.getElement(0).getText(0);
                        if (name.equals("ID")) {
                            entry.setId(Long.parseLong(value));
                        } else if (name.equals("THUMBNAIL_URL")) {
                            entry.setTitle(value);
                        } else if (name.equals("URL")) {
                            entry.setName(value);
                        }
                    }
                    EntryHolder holder = new EntryHolder();
                    holder.setEntry(entry);
                    result = holder;
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            // A reply of the wrong shape (a failing getElement or a non-numeric ID in parseLong)
            // lands here, and the Throwable itself is the result, so listeners must check the
            // result's type.
            result = t;
        }
        // When removeRequest returns false for this kind, the result is dropped and the listener
        // never hears of it.
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
