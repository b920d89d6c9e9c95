/*
 * Reports the outcome of a place edit save to the user and reloads the edited place page once no
 * such saves are pending. The constructor turns on the spinner and counts one pending request in
 * TManager.cacheMisses. onResult, under TManager.lock, counts it back down, shows an alert chosen
 * by the result type and by editField, and hides the spinner. A String "SUCCESS" or a non-empty
 * Vector counts as success, while exceptions and other strings are shown as their text.
 */
package unnamed;

import java.util.Vector;

public final class PlaceSaveListener implements ResultListener {
    private MainCanvas app;
    private int editField;

    public PlaceSaveListener(MainCanvas app, int editField) {
        this.app = app;
        this.editField = editField;
        // Each listener should get exactly one onResult call, or the count raised here never
        // returns to zero and the page reload is skipped.
        TManager.setShowSpinner(true);
        TManager.cacheMisses++;
    }

    public final void onResult(Object obj) {
        synchronized (TManager.lock) {
            TManager.cacheMisses--;
            if (obj instanceof ServiceException) {
                TManager.showAlert(((ServiceException) obj).getMessage(), IconCache.getIconById(52), 0);
            } else if (obj instanceof Throwable) {
                TManager.showAlert(((Throwable) obj).getMessage(), IconCache.getIconById(52), 0);
            } else if (obj instanceof String) {
                String msg = (String) obj;
                if (msg.equals("SUCCESS")) {
                    // Values 1 to 6 each select their own translated success text, and any other
                    // value shows the plain word SUCCESS.
                    switch (editField) {
                        case 1:
                            TManager.showAlert(TextUtils.translate("|:editplacesavenamesuc"), IconCache.getIconById(52), 0);
                            break;
                        case 2:
                            TManager.showAlert(TextUtils.translate("|:editplacesaveaddrsuc"), IconCache.getIconById(52), 0);
                            break;
                        case 3:
                            TManager.showAlert(TextUtils.translate("|:editplacesaveurlsuc"), IconCache.getIconById(52), 0);
                            break;
                        case 4:
                            TManager.showAlert(TextUtils.translate("|:editplacesavepicsuc"), IconCache.getIconById(52), 0);
                            break;
                        case 5:
                            TManager.showAlert(TextUtils.translate("|:editplacesavedescsuc"), IconCache.getIconById(52), 0);
                            break;
                        case 6:
                            TManager.showAlert(TextUtils.translate("|:editplacesavetagssuc"), IconCache.getIconById(52), 0);
                            break;
                        default:
                            TManager.showAlert("SUCCESS", IconCache.getIconById(52), 0);
                            break;
                    }
                    // The page reloads only when this was the last outstanding save, so several
                    // saves in flight trigger a single reload. For example, a target account user
                    // id of 42 gives the command "#pagetype=12#placeid=42#".
                    if (TManager.currentScreen != null && TManager.currentScreen.target != null && TManager.cacheMisses == 0) {
                        app.commandRouter.handleCommand(0, new StringBuffer().append("#pagetype=12#placeid=").append(TManager.currentScreen.target.getAccount().getUserId()).append("#").toString(), false);
                    }
                } else {
                    // Any other string, such as a server message, is shown as it is.
                    TManager.showAlert(msg, IconCache.getIconById(52), 0);
                }
            } else if ((obj instanceof Vector) && ((Vector) obj).size() > 0) {
                switch (editField) {
                    case 1:
                        TManager.showAlert(TextUtils.translate("|:editplacesavenamesuc"), IconCache.getIconById(52), 0);
                        break;
                    case 2:
                        TManager.showAlert(TextUtils.translate("|:editplacesaveaddrsuc"), IconCache.getIconById(52), 0);
                        break;
                    case 3:
                        TManager.showAlert(TextUtils.translate("|:editplacesaveurlsuc"), IconCache.getIconById(52), 0);
                        break;
                    case 4:
                        TManager.showAlert(TextUtils.translate("|:editplacesavepicsuc"), IconCache.getIconById(52), 0);
                        break;
                    case 5:
                        TManager.showAlert(TextUtils.translate("|:editplacesavedescsuc"), IconCache.getIconById(52), 0);
                        break;
                    case 6:
                        TManager.showAlert(TextUtils.translate("|:editplacesavetagssuc"), IconCache.getIconById(52), 0);
                        break;
                    default:
                        TManager.showAlert("SUCCESS", IconCache.getIconById(52), 0);
                        break;
                }
                if (TManager.currentScreen != null && TManager.currentScreen.target != null && TManager.cacheMisses == 0) {
                    app.commandRouter.handleCommand(0, new StringBuffer().append("#pagetype=12#placeid=").append(TManager.currentScreen.target.getAccount().getUserId()).append("#").toString(), false);
                }
            }
            // The spinner is hidden after every result, even while other saves counted in
            // cacheMisses are still pending.
            TManager.setShowSpinner(false);
        }
    }
}
