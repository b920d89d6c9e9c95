package unnamed;

/**
 * Result of the check-in that EventDispatcher.reportLocationChange sends when the GPS fix has
 * moved away from the position the server knows. SetLocationTask has already stored the new
 * position; on success the map is recentred on it and shows the people around it, which is what
 * command 1010 shows directly when no report is needed.
 */
public final class LocationSaveHandler implements ResultListener {

    public LocationSaveHandler(MainCanvas app) {
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            if (result instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
            } else if (result instanceof Exception) {
                MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
            } else if ("SUCCESS".equals(result) && MainCanvas.getCurrentPage() != null) {
                MainCanvas.getCurrentPage().refresh();
                MainCanvas.getCurrentPage().openSearchScreen();
            }
            MainCanvas.setShowSpinner(false);
        }
    }
}
