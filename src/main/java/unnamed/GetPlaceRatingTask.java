/*
 * Fetches the average rating of one place over XML-RPC on a worker thread and hands the outcome to
 * the listener given to the constructor. run builds a getRating request for placeId, posts it, and
 * turns the reply into an IntValueHolder on SUCCESS or into a ServiceException carrying the status
 * text otherwise. Any throwable is passed on as the result itself.
 */
package unnamed;

public final class GetPlaceRatingTask extends AbstractRpcTask {
    private long placeId;
    private RequestDispatcher callback;
    
    public GetPlaceRatingTask(final long placeId, final RequestDispatcher callback, final int n, final ResultListener resultListener) {
        super(n, resultListener);
        this.placeId = placeId;
        this.callback = callback;
    }
    
    public void run() {
        Object o = null;
        try {
            final XmlRpcClient xmlRpcClient = new XmlRpcClient();
            final long placeId = this.placeId;
            final StringBuffer sb = new StringBuffer();
            sb.append("<?xml version='1.0' ?>");
            sb.append("<request service='com:zalrano:service:place:PlaceService' method='getRating' version='1.1.0'>");
            sb.append(new StringBuffer().append("<param name='placeid'><long>").append(placeId).append("</long></param></request>").toString());
            final XmlResponse post;
            // A null response from post means the transport failed; this is reported as a
            // ServiceException result rather than thrown.
            if ((post = XmlRpcClient.post(sb.toString())) == null) {
                o = new ServiceException("remote xml rpc communication error");
            }
            else {
                final XmlNode root = post.getRoot();
                String text;
                // The first child of the reply's first child holds the status text; anything other
                // than SUCCESS becomes the error message.
                if ((text = root.getChild(0).getChild(0).getText(0)).equals("SUCCESS")) {
                    final IntValueHolder o2 = new IntValueHolder();
                    // Fields start at index 1 because index 0 is the status; a field is read only
                    // when it has a nested value node that itself has content.
                    for (int i = 1; i < root.getChild(0).getChildCount(); ++i) {
                        final String name;
                        if ((name = root.getChild(0).getChild(i).getName(0)).equals("COUNT") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
                            Integer.parseInt(root.getChild(0).getChild(i).getChild(0).getText(0));
                        }
                        if (name.equals("AVERAGE") && root.getChild(0).getChild(i).getChildCount() > 0 && root.getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
                            o2.setValue(Integer.parseInt(root.getChild(0).getChild(i).getChild(0).getText(0)));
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
        // The result reaches the listener only if removeRequest reports that a pending request of
        // this task's kind was removed; otherwise it is dropped.
        if (this.callback.removeRequest(super.getKind())) {
            this.getListener().onResult(o);
        }
    }
}
