package unnamed;

/**
 * ListRequestCallback's name for NewsFeedHandler (same five arguments): it shows a person's
 * events.
 */
public final class UserFeedHandler implements ResultListener {

    private final NewsFeedHandler handler;

    public UserFeedHandler(MainCanvas app, Popup box, Widget header, int pageOffset, boolean compactMode) {
        handler = new NewsFeedHandler(app, box, header, pageOffset, compactMode);
    }

    /**
     * Every result goes straight to the wrapped NewsFeedHandler; nothing is handled here.
     */
    public final void onResult(Object result) {
        handler.onResult(result);
    }
}
