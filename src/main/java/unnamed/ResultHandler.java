/*
 * Handles the result of a service request under MainCanvas.lock, so it never runs in the middle of
 * a canvas tick. Creating a handler turns the spinner on. An exception result becomes an alert
 * with icon 52, and a Vector of PlaceInfo entries adds each entry that has a tracker position to
 * the current page's layer and then opens the nearby screen.
 */
package unnamed;

import java.util.Vector;

public final class ResultHandler implements ResultListener {
    private MainCanvas mainCanvas;

    public ResultHandler(MainCanvas canvas) {
        mainCanvas = canvas;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object obj) {
        synchronized (MainCanvas.lock) {
            // ServiceException results show their message; other exceptions show toString, which
            // includes the class name.
            if (obj instanceof ServiceException) {
                MainCanvas.showAlert(
                        ((ServiceException) obj).getMessage(), IconCache.getIconById(52), 0);
            } else if (obj instanceof Exception) {
                MainCanvas.showAlert(((Exception) obj).toString(), IconCache.getIconById(52), 0);
            } else if (obj instanceof Vector) {
                Vector vec = (Vector) obj;

                try {
                    for (int i = 0; i < vec.size(); i++) {
                        PlaceInfo userInfo = (PlaceInfo) vec.elementAt(i);

                        // Entries with no user, location or tracker are skipped.
                        if (userInfo != null
                                && userInfo.getUser() != null
                                && userInfo.getUser().getCurrentLocation() != null
                                && userInfo.getUser().getCurrentLocation().getTracker() != null) {
                            // Each entry is added at its tracker's coordinates with the page's
                            // current zoom.
                            MainCanvas.getCurrentPage()
                                    .getLayer()
                                    .addEntry(
                                            userInfo.getUser()
                                                    .getCurrentLocation()
                                                    .getTracker()
                                                    .getLatitude(),
                                            userInfo.getUser()
                                                    .getCurrentLocation()
                                                    .getTracker()
                                                    .getLongitude(),
                                            MainCanvas.getCurrentPage().getZoom(),
                                            userInfo,
                                            false);
                        }
                    }
                } catch (NullPointerException e) {
                    // A null met partway through stops adding the rest of the list, but the nearby
                    // screen still opens.
                    System.out.println("NE:" + e.getMessage());
                }

                MainCanvas.getCurrentPage().openNearbyScreen();
                return;
            }

            // Reached by exception results and by results of any other type.
            MainCanvas.setShowSpinner(false);
        }
    }
}
