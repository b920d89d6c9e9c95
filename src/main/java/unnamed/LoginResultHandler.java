/*
 * Applies the reply of a login request to the canvas while holding MainCanvas.lock. A Vector whose
 * first element is a UserProfile completes the login: the profile's id and the credentials are
 * saved, options are loaded or created, pages are opened and the command router is flushed. Error
 * strings, service errors and other exceptions instead show an alert and, depending on silent,
 * either reset the enter item on the map or open page type 8 on layer 201. When not silent, the
 * constructor shows the spinner and the failure paths turn it off again.
 */
package unnamed;

import java.util.Vector;

public final class LoginResultHandler implements ResultListener {
    private MainCanvas owner;
    private boolean silent;
    
    /**
     * The string argument is not kept.
     */
    public LoginResultHandler(final MainCanvas owner, final String s, final boolean silent) {
        this.owner = owner;
        this.silent = silent;
        if (!silent) {
            MainCanvas.setShowSpinner(true);
        }
    }
    
    public void onResult(final Object o) {
        synchronized (MainCanvas.lock) {
            // loadStep is set to 7 as soon as any reply arrives, whatever its kind.
            this.owner.loadStep = 7;
            if (o instanceof Vector) {
                final Vector vector;
                // A Vector of fewer than two elements is neither success nor error: only the
                // router is flushed and, when not silent, the spinner cleared.
                if ((vector = (Vector)o).size() >= 2) {
                    final Object element;
                    if ((element = vector.elementAt(0)) instanceof UserProfile) {
                        final UserProfile userProfile = (UserProfile)element;
                        // The user id from the profile is kept in elapsedTime, which is then saved
                        // together with the username and password.
                        this.owner.elapsedTime = userProfile.getUserId();
                        this.owner.loginDone = true;
                        this.owner.commandRouter.navigate(this.owner.allocateLayer(false, 200, -1), "#pagetype=5#", true);
                        if (!this.silent) {
                            MainCanvas.mapView.setChildVisible(201, false);
                        }
                        MainCanvas.setSoundOn(false);
                        this.owner.showMainBar();
                        this.owner.setGameState(userProfile);
                        MainCanvas.connection.getSettings().save(this.owner.elapsedTime, this.owner.username, this.owner.password);
                        this.owner.settingsString = MainCanvas.connection.getSettings().getSettingsString();
                        // A missing or empty settings string means there are no stored options, so
                        // defaults are reset, encoded and saved; otherwise the stored string is
                        // parsed.
                        if (this.owner.settingsString == null || this.owner.settingsString.equals("")) {
                            this.owner.resetOptions();
                            this.owner.encodeOptions();
                            this.owner.saveOptions();
                        }
                        else {
                            this.owner.parseOptions();
                        }
                        if (this.owner.keyHandler.isEnabled()) {
                            MainCanvas.getCurrentPage().setPaintEnabled(false);
                        }
                        final Object element2;
                        // A Credentials second element is kept in configStore, and page type 4 is
                        // opened on layer 0; a String in that slot is ignored.
                        if (!((element2 = vector.elementAt(1)) instanceof String) && element2 instanceof Credentials) {
                            MainCanvas.configStore = (Credentials)element2;
                            this.owner.commandRouter.navigate(0, "#pagetype=4#", true);
                        }
                        MainCanvas.getCurrentPage().refresh();
                        MainCanvas.getCurrentPage().openSearchScreen();
                        // The early return below skips the spinner reset at the end, so on success
                        // the spinner is cleared only when configStore is set, possibly by an
                        // earlier login.
                        if (MainCanvas.configStore != null) {
                            MainCanvas.setShowSpinner(false);
                        }
                        this.owner.commandRouter.flush();
                        return;
                    }
                    else if (element instanceof String) {
                        // Interactive logins reset the enter item on the map; silent ones, if a
                        // map exists, drop loginRequired and open page type 8 on a new layer 201.
                        if (!this.silent) {
                            hideEnterScreen();
                        }
                        else if (MainCanvas.mapView != null) {
                            this.owner.loginRequired = false;
                            this.owner.commandRouter.navigate(this.owner.allocateLayer(false, 201, -1), "#pagetype=8#", true);
                        }
                        MainCanvas.showAlert(element.toString(), IconCache.getIconById(52), 0);
                    }
                    else if (element instanceof ServiceException) {
                        if (!this.silent) {
                            hideEnterScreen();
                        }
                        else if (MainCanvas.mapView != null) {
                            this.owner.loginRequired = false;
                            this.owner.commandRouter.navigate(this.owner.allocateLayer(false, 201, -1), "#pagetype=8#", true);
                        }
                        // ACCESS_DENIED is shown as the translated wrong-user-or-password text;
                        // other service errors show their own message.
                        if (((ServiceException)element).getRawMessage().equals("ACCESS_DENIED")) {
                            MainCanvas.showAlert(TextUtils.translate("|:login_user_password_error"), IconCache.getIconById(52), 0);
                        }
                        else {
                            MainCanvas.showAlert(((ServiceException)element).getMessage(), IconCache.getIconById(52), 0);
                        }
                    }
                    else {
                        if (!this.silent) {
                            hideEnterScreen();
                        }
                        else if (MainCanvas.mapView != null) {
                            this.owner.loginRequired = false;
                            this.owner.commandRouter.navigate(this.owner.allocateLayer(false, 201, -1), "#pagetype=8#", true);
                        }
                        MainCanvas.showAlert(((Exception)element).toString(), IconCache.getIconById(52), 0);
                    }
                    if (!this.silent) {
                        MainCanvas.setShowSpinner(false);
                    }
                }
                // Reached only for failures inside the Vector or for a too-short Vector, since the
                // success branch has already flushed and returned.
                this.owner.commandRouter.flush();
            }
            else if (o instanceof ServiceException) {
                if (!this.silent) {
                    hideEnterScreen();
                }
                else if (MainCanvas.mapView != null) {
                    this.owner.loginRequired = false;
                    this.owner.commandRouter.navigate(this.owner.allocateLayer(false, 201, -1), "#pagetype=8#", true);
                }
                if (((ServiceException)o).getRawMessage().equals("ACCESS_DENIED")) {
                    MainCanvas.showAlert(TextUtils.translate("|:login_user_password_error"), IconCache.getIconById(52), 0);
                }
                else {
                    MainCanvas.showAlert(((ServiceException)o).getMessage(), IconCache.getIconById(52), 0);
                }
            }
            else if (o instanceof String) {
                if (!this.silent) {
                    hideEnterScreen();
                }
                else if (MainCanvas.mapView != null) {
                    this.owner.loginRequired = false;
                    this.owner.commandRouter.navigate(this.owner.allocateLayer(false, 201, -1), "#pagetype=8#", true);
                    this.owner.commandRouter.flush();
                    MainCanvas.currentScreen.onUpdate();
                }
                MainCanvas.showAlert(o.toString(), IconCache.getIconById(52), 0);
            }
            else {
                if (!this.silent) {
                    hideEnterScreen();
                }
                else if (MainCanvas.mapView != null) {
                    this.owner.loginRequired = false;
                    this.owner.commandRouter.navigate(this.owner.allocateLayer(false, 201, -1), "#pagetype=8#", true);
                }
                MainCanvas.showAlert(((Exception)o).toString(), IconCache.getIconById(52), 0);
            }
            if (!this.silent) {
                MainCanvas.setShowSpinner(false);
            }
        }
    }
    
    /**
     * Calls clearNeedsLayout(false) on the child the map view finds for enter and 201, if that
     * child is an ExpandableItem.
     */
    private static void hideEnterScreen() {
        final Widget child;
        if ((child = MainCanvas.mapView.findChild("enter", 201)) != null && child instanceof ExpandableItem) {
            ((ExpandableItem)child).clearNeedsLayout(false);
        }
    }
}
