/*
 * Shows the outcome of a background action and manages the loading spinner around it. The
 * constructor turns the spinner on, and onResult turns it off again after reporting the result as
 * an alert. A service error shows its message, any other exception shows its text, and a string
 * reply is shown as it is. A SUCCESS reply shows the translated success text instead and, when
 * refreshOnSuccess is set, also flushes the owner's command router and updates the current screen.
 */
package unnamed;

public final class ActionResultHandler2 implements ResultListener {
    
    private MainCanvas owner;
    private boolean refreshOnSuccess;
    
    public ActionResultHandler2(final MainCanvas owner, final boolean refreshOnSuccess) {
        this.owner = owner;
        this.refreshOnSuccess = refreshOnSuccess;
        MainCanvas.setShowSpinner(true);
    }
    
    public void onResult(final Object o) {
        if (o instanceof ServiceException) {
            MainCanvas.showAlert(((ServiceException)o).getMessage(), IconCache.getIconById(52), 0);
        }
        else if (o instanceof Exception) {
            MainCanvas.showAlert(((Exception)o).toString(), IconCache.getIconById(52), 0);
        }
        else if (o instanceof String) {
            if (o.equals("SUCCESS")) {
                MainCanvas.showAlert(TextUtils.translate("|:location_setsuc"), IconCache.getIconById(52), 0);
                if (this.refreshOnSuccess) {
                    this.owner.commandRouter.flush();
                    MainCanvas.currentScreen.onUpdate();
                }
            }
            else {
                MainCanvas.showAlert((String)o, IconCache.getIconById(52), 0);
            }
        }
        MainCanvas.setShowSpinner(false);
    }
}
