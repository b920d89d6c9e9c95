package unnamed;

import java.util.Vector;

/**
 * Shows the places found for a typed location name (page type 51, command 5065). Each one is a
 * link carrying its coordinates as "#la=...#lo=...#"; selecting it checks in there (command
 * 5066).
 */
public final class LocationLookupHandler implements ResultListener {

    /** The first column of the result rows, below the form's rows. */
    private static final int FIRST_ROW = 20;

    private Popup page;
    /** The Search button: pressed until the reply re-arms it. */
    private Widget button;

    public LocationLookupHandler(MainCanvas app, Popup page, Widget button) {
        this.page = page;
        this.button = button;
        // The spinner starts when the handler is created, and onResult turns it off unless the
        // page has closed before the reply.
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            // A reply for a page that is gone or closed (state 0 or below) is dropped, and the
            // button and spinner stay as they are.
            if (page == null || page.getState() <= 0) {
                return;
            }
            if (result instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
            } else if (result instanceof Exception) {
                MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
            } else if (result instanceof Vector) {
                Vector places = (Vector) result;
                // the rows of an earlier search (at most 15) go first
                for (int i = 0; i < 15; i++) {
                    // Only columns 20 to 34 are cleared, so a result list has to stay within 15
                    // places for the next search to clear all of its rows.
                    page.panel.dispatchKey(page.displayTime, FIRST_ROW + i, false);
                }
                if (places.size() == 0) {
                    MainCanvas.showAlert(TextUtils.translate("|:common_placesnull"), IconCache.getIconById(52), 0);
                }
                for (int i = 0; i < places.size(); i++) {
                    ProfileHolder place = (ProfileHolder) places.elementAt(i);
                    GeoLocation location = place.getHandler();
                    if (location == null) {
                        // A place without coordinates is skipped but keeps its index, so its
                        // column stays empty.
                        continue;
                    }
                    StringBuffer text = new StringBuffer();
                    // Label, detail and extra are joined with ", " and null or empty parts are
                    // skipped; for example "Cafe", "", "Rome" gives "Cafe, Rome".
                    String[] parts = { place.getLabel(), place.getDetail(), place.getExtra() };
                    for (int j = 0; j < parts.length; j++) {
                        if (parts[j] != null && parts[j].length() > 0) {
                            if (text.length() > 0) {
                                text.append(", ");
                            }
                            text.append(parts[j]);
                        }
                    }
                    Widget row = new LabelledTextItem(null, null, text.toString(), "1", null, null);
                    row.setLayout(0, 0, FIRST_ROW + i);
                    // Doubles print as Java decimals, for example "#la=45.5#lo=9.25#"; command
                    // 5066 reads the position back from these markers.
                    row.params = "#la=" + location.getLatitude() + "#lo=" + location.getLongitude() + "#";
                    row.setOffset(5066, 0);
                    page.bindItem(row);
                }
                // Set for any list reply, including an empty one, but not after an error.
                page.dismissed = true;
            }
            // The button is re-armed after errors too, so another search can be started.
            if (button instanceof Button) {
                ((Button) button).setPressed(false);
            }
            MainCanvas.setShowSpinner(false);
        }
    }
}
