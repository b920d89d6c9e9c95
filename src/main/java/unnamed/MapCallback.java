package unnamed;

/**
 * PeopleMapCallback's name for TextResultHandler: the fetched icon goes into the list item, as
 * for every other icon fetch.
 */
public final class MapCallback implements ResultListener {

    private final TextResultHandler handler;

    /**
     * Each item gets its own TextResultHandler, and every result is forwarded to it unchanged.
     */
    public MapCallback(MainCanvas app, Widget item) {
        handler = new TextResultHandler(app, item);
    }

    public final void onResult(Object result) {
        handler.onResult(result);
    }
}
