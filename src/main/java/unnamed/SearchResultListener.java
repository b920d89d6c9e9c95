/*
 * Fills a list screen when a request finishes, then starts follow-up requests, all while holding
 * MainCanvas.lock. For a String or exception result it appends a distance line (String only) and a
 * show-on-map item, stores part of the target account's user id in PageNavigator.lastSyncTime, and
 * shows the screen. It then titles the screen after the target's first entry and requests that
 * entry's icon. Finally it hides the spinner the constructor turned on and requests comments,
 * keeping the request id in PageNavigator.pendingRequestId.
 */
package unnamed;

import java.util.Vector;

public final class SearchResultListener implements ResultListener {

    private ItemListWidget screen;

    private Widget resultHandler;

    private MainCanvas app;

    public SearchResultListener(MainCanvas app, ItemListWidget screen, Widget resultHandler) {
        this.screen = screen;
        this.resultHandler = resultHandler;
        this.app = app;
        MainCanvas.setShowSpinner(true);
    }

    public void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            // results other than errors or a distance text leave the list untouched
            if (screen != null && ((result instanceof ServiceException) || (result instanceof Exception) || (result instanceof String))) {
                if (result instanceof String) {
                    String type = (String) result;
                    // A blank string is replaced by getCreatedAt() divided by 1000 plus the
                    // translated km-away text, so 5000 gives "5" followed by that text.
                    if (!type.trim().equals("")) screen.addItem(type, true, 0, null, null); else {
                        screen.addItem("" + (MainCanvas.currentScreen.target.getCreatedAt() / 1000) + " " + Localization.translate("|:common_kmaway"), true, 0, null, null);
                    }
                }
                screen.addItem(Localization.translate("|:people_showonmap"), true, 5013, null, MainCanvas.currentScreen);
                long syncTime = MainCanvas.currentScreen.target.getAccount().getUserId();
                // Keeps only the low 30 bits, so 0x40000005 becomes 5.
                syncTime &= 0x3FFFFFFF;
                PageNavigator.lastSyncTime = syncTime;
                MainCanvas.currentScreen.show(screen);
            }
            Vector vec = MainCanvas.currentScreen.target.getEntries();
            if (vec != null && vec.size() > 0) {
                // The first entry must be a PersonEntry, or the cast throws inside the lock.
                PersonEntry person = (PersonEntry) MainCanvas.currentScreen.target.getEntries().elementAt(0);
                screen.title = person.getName();
                MainCanvas.connection.getService().requestResource(person.getId(), Model.ICON_TYPE, new TextResultHandler(app, screen));
            }
            MainCanvas.setShowSpinner(false);
            PageNavigator.pendingRequestId = MainCanvas.connection.getService().requestComments(MainCanvas.currentScreen.target.getAccount().getUserId(), new PlaceCommentCallback(app, resultHandler));
        }
    }
}
