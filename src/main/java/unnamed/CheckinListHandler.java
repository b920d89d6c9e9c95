package unnamed;

/**
 * The command code's name for ListRequestCallback (same nine arguments): the list pages' paging
 * first asks for the ad, and this callback then sends the list request itself.
 */
public final class CheckinListHandler implements ResultListener {

    /**
     * All work, including sending the list request, is done by the wrapped callback.
     */
    private final ListRequestCallback callback;

    public CheckinListHandler(MainCanvas app, Widget page, int startIndex, int pageId, int extraIndex, int offset,
            String query, String tag, int requestType) {
        callback = new ListRequestCallback(app, page, startIndex, pageId, extraIndex, offset, query, tag, requestType);
    }

    /**
     * Every result is passed on unchanged.
     */
    public final void onResult(Object result) {
        callback.onResult(result);
    }
}
