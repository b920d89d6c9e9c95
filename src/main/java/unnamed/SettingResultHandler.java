/*
 * Handles the server's answer to a single profile or option change. The constructor records which
 * setting was changed and its new value, and turns on the global spinner. onResult then either
 * applies that value locally and shows a success alert, or shows a failure alert chosen by the
 * same setting kind. Local state is touched only on the exact "SUCCESS" string, so a failed
 * request leaves profile, route and option data unchanged. The spinner is cleared only once the
 * command router reports no pending requests.
 */
package unnamed;

public final class SettingResultHandler implements ResultListener {
    private MainCanvas app;
    /**
     * The new value sent to the server. On success it is copied into the profile, route, password
     * or options string, depending on settingKind.
     */
    private String value;
    /**
     * Selects both the success branch in onResult and the failure message in showFailure. Kinds
     * with no case in either switch produce no alert and no local change.
     */
    private int settingKind;

    public SettingResultHandler(MainCanvas app, int _kind, String _value) {
        settingKind = -1;
        this.app = app;
        settingKind = _kind;
        value = _value;
        // The spinner is raised as soon as the handler is built, before any result arrives.
        // onResult is the only place here that lowers it.
        MainCanvas.setShowSpinner(true);
    }

    /**
     * Any Exception, including ServiceException, reports failure, and only a String equal to
     * "SUCCESS" applies the value. Any other object, or null, which fails every instanceof test,
     * changes nothing but still reaches the spinner check at the end.
     */
    public final void onResult(Object o) {
        if (o instanceof ServiceException) {
            showFailure();
        } else if (o instanceof Exception) {
            showFailure();
        } else if (o instanceof String && o.equals("SUCCESS")) {
            switch (settingKind) {
                case 0:
                    // Kinds 0 and 1 update both the route's profile and the shared game state,
                    // keeping the two copies equal. The other route-based kinds update only
                    // currentRoute.
                    app.currentRoute.getProfile().setDisplayName(value);
                    MainCanvas.gameState.setDisplayName(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setdisname"),
                            IconCache.getIconById(52), 0);
                    break;

                case 1:
                    app.currentRoute.getProfile().setStatus(value);
                    MainCanvas.gameState.setStatus(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setstatus"),
                            IconCache.getIconById(52), 0);
                    break;

                case 2:
                    // The password must be assigned before saveLogin, which reads it back from
                    // app.password together with username and elapsedTime. The router refresh and
                    // screen update run after the alert.
                    app.password = value;
                    MainCanvas.connection.getAccountStore().saveLogin(app.elapsedTime, app.username, app.password);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setpassword"),
                            IconCache.getIconById(52), 0);
                    app.commandRouter.refresh();
                    MainCanvas.currentScreen.update();
                    break;

                case 3:
                    app.currentRoute.setRelationship(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setrelationship"),
                            IconCache.getIconById(52), 0);
                    break;

                case 4:
                    app.currentRoute.setAge(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setage"),
                            IconCache.getIconById(52), 0);
                    break;

                case 6:
                    app.currentRoute.setHours(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_seturl"),
                            IconCache.getIconById(52), 0);
                    break;

                case 7:
                    app.currentRoute.setInterest(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setinterest"),
                            IconCache.getIconById(52), 0);
                    break;

                case 8:
                    app.currentRoute.setMovie(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setmovie"),
                            IconCache.getIconById(52), 0);
                    break;

                case 9:
                    app.currentRoute.setUrl(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setmusic"),
                            IconCache.getIconById(52), 0);
                    break;

                case 10:
                    app.currentRoute.setBook(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setbook"),
                            IconCache.getIconById(52), 0);
                    break;

                case 11:
                    // The search token is built from the current flag inverted. With optionFlag5
                    // true the code looks for "#5=0" and, with value "1", rewrites it to "#5=1".
                    // If that exact token is absent the string is left as is. The options are
                    // saved first and then parsed again from settingsString.
                    app.settingsString = TextUtils.replaceAll(app.settingsString, (new StringBuffer()).append("#5=").append(app.optionFlag5 ? 0 : 1).toString(), (new StringBuffer()).append("#5=").append(value).toString());
                    app.saveOptions();
                    app.parseOptions();
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setsecuritysucess"),
                            IconCache.getIconById(52), 0);
                    break;

                case 12:
                    // Same rewrite as kind 11, but for the "#6=" entry and optionFlag6.
                    app.settingsString = TextUtils.replaceAll(app.settingsString, (new StringBuffer()).append("#6=").append(app.optionFlag6 ? 0 : 1).toString(), (new StringBuffer()).append("#6=").append(value).toString());
                    app.saveOptions();
                    app.parseOptions();
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setsecuritysucess"),
                            IconCache.getIconById(52), 0);
                    break;

                case 13:
                    app.currentRoute.setDescription(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setdes"),
                            IconCache.getIconById(52), 0);
                    break;
                case 14:
                    app.currentRoute.setGender(value);
                    MainCanvas.showAlert(TextUtils.translate("|:setting_setgender"),
                            IconCache.getIconById(52), 0);
                    break;

                default:
                    break;
            }
        }
        // keep the spinner while other requests are still pending
        if (!app.commandRouter.hasPendingRequests()) {
            // Reached for every outcome, including exceptions and unrecognised results, so a
            // failed request does not leave the spinner showing.
            MainCanvas.setShowSpinner(false);
        }
    }


    /**
     * Maps settingKind to a translated failure title. The title stays null for kinds without a
     * case, and the null check below then suppresses the alert so no empty message is shown.
     */
    private void showFailure() {
        String title = null;
        switch (settingKind) {
            case 0:
                title = TextUtils.translate("|:setting_setdisnamefail");
                break;

            case 1:
                title = TextUtils.translate("|:setting_setstatusfail");
                break;

            case 2:
                title = TextUtils.translate("|:setting_setpasswordfail");
                break;

            case 3:
                title = TextUtils.translate("|:setting_setrelationshipfail");
                break;

            case 4:
                title = TextUtils.translate("|:setting_setagefail");
                break;

            case 6:
                title = TextUtils.translate("|:setting_seturlfail");
                break;

            case 7:
                title = TextUtils.translate("|:setting_setinterestfail");
                break;

            case 8:
                title = TextUtils.translate("|:setting_setmoviefail");
                break;

            case 9:
                title = TextUtils.translate("|:setting_setmusicfail");
                break;

            case 10:
                title = TextUtils.translate("|:setting_setbookfail");
                break;

            case 11:
                title = TextUtils.translate("|:setting_setinvisibilityfail");
                break;

            case 12:
                title = TextUtils.translate("|:setting_setinfotofail");
                break;

            case 13:
                title = TextUtils.translate("|:setting_setdesfail");
                break;

            case 14:
                title = TextUtils.translate("|:setting_setgenderfail");
                break;

            default:
                break;
        }
        if (title != null) {
            MainCanvas.showAlert(title, IconCache.getIconById(52), 0);
        }
    }
}
