package unnamed;

/**
 * Shows the outcome of following a place (EventDispatcher 5023, addFavoritePlace): "SUCCESS"
 * says the place is followed now, any other text (the task's "already favourite" answer) is shown
 * as it is, and a failure shows its message.
 */
public final class PlaceFollowHandler implements ResultListener {

    public PlaceFollowHandler() {
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            if (result instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
            } else if (result instanceof Throwable) {
                // Throwable is matched here, so errors as well as exceptions are shown by their
                // toString.
                MainCanvas.showAlert(result.toString(), IconCache.getIconById(52), 0);
            } else if ("SUCCESS".equals(result)) {
                // "SUCCESS" is tested before the general String case, so only it gets the
                // translated text.
                MainCanvas.showAlert(TextUtils.translate("|:place_followsuc"), IconCache.getIconById(52), 0);
            } else if (result instanceof String) {
                MainCanvas.showAlert((String) result, IconCache.getIconById(52), 0);
            }
            MainCanvas.setShowSpinner(false);
        }
    }
}
