package unnamed;

/**
 * RequestDispatcher as the tasks see it: they report back through removeRequest. The static create
 * opens the file browser.
 */
public abstract class RequestGate {

    /**
     * The tasks call their listener only when this returns true for their kind.
     */
    public abstract boolean removeRequest(int requestId);

    public abstract int loadCheckin(long userId, ResultListener listener);

    public static FileBrowser create(MainCanvas app, int mode, Popup page, boolean flag) {
        return FileBrowser.create(app, mode, page, flag);
    }
}
