package unnamed;

import java.util.Vector;

/**
 * Reply to the password request by IMEI, the China server's "forgot password" (command 1016 with
 * a known IMEI): the server answers with the account's password and user name, which become the
 * login and are shown on page type 87. A refusal comes as a text and is shown as an alert.
 */
public final class PasswordByImeiCallback implements ResultListener {

    private MainCanvas app;

    public PasswordByImeiCallback(MainCanvas app) {
        this.app = app;
        // The spinner starts when the callback is made and is turned off after any result, even
        // one that matches no branch.
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            // ServiceException is tested before Exception so that its message is shown rather than
            // its toString.
            if (result instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
            } else if (result instanceof Exception) {
                MainCanvas.showAlert(((Exception) result).toString(), IconCache.getIconById(52), 0);
            } else if (result instanceof String) {
                MainCanvas.showAlert((String) result, IconCache.getIconById(52), 0);
            } else if (result instanceof Vector && ((Vector) result).size() == 2) {
                // password first, then the user name, as VerifyCodeTask reads them
                app.password = (String) ((Vector) result).elementAt(0);
                app.username = (String) ((Vector) result).elementAt(1);
                // The page opens only for a Vector of exactly two elements; any other size leaves
                // the login fields unchanged.
                app.commandRouter.showPage(0, "#pagetype=87#", false);
            }
            MainCanvas.setShowSpinner(false);
        }
    }
}
