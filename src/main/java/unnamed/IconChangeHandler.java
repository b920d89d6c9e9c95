/*
 * Shows the outcome of an icon change and returns the UI to a fixed page. The constructor turns
 * the spinner on. onResult, under MainCanvas.lock, alerts with success text for a String, with the
 * message of a ServiceException or with the text of another Exception. It then dismisses any
 * pending panel, stops the spinner and opens page 31.
 */
package unnamed;

public final class IconChangeHandler implements ResultListener {
    private MainCanvas owner;

    public IconChangeHandler(MainCanvas owner) {
        this.owner = owner;
        MainCanvas
                .setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            if (result instanceof String) {
                MainCanvas.showAlert(
                        TextUtils.translate("|:icon_changesuc"),
                        IconCache.getIconById(52), 0);
            } else if (result instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) result)
                        .getMessage(), IconCache.getIconById(52), 0);
            } else if (result instanceof Exception) {
                MainCanvas
                        .showAlert(result.toString(), IconCache.getIconById(52), 0);
            }
            if (owner.pendingPanel != null) {
                owner.pendingPanel.dismiss();
                owner.pendingPanel = null;
            }
            MainCanvas.setShowSpinner(false);
            owner.commandRouter.openPage(0,
                    "#pagetype=31#", false);
        }
    }
}
