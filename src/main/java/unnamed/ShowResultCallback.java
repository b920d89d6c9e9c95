/*
 * Reacts to a server reply for a screen. The constructor turns the global spinner on. Holding
 * MainCanvas.lock, onResult either alerts an error or, for a numeric string, appends a count row
 * and sends a follow-up place-count request.
 */
package unnamed;

public final class ShowResultCallback implements ResultListener {

    private Widget screen;
    
    private MainCanvas app;

    /**
     * Creates the callback and starts the spinner.
     */
    public ShowResultCallback(MainCanvas theApp, Widget theScreen) {
        this.screen = theScreen;
        this.app = theApp;
        MainCanvas.setShowSpinner(true);
    }


    
    /**
     * Results that are neither exceptions nor strings, and replies for a screen that is gone or
     * has no widgets, change nothing.
     */
    public void onResult(Object result) {
        // invoked when result has been returned from server
        synchronized (MainCanvas.lock) {

            // ServiceException is tested before the general Exception branch, so its message, not
            // its toString, is shown.
            if (screen == null || screen.screen == null
                    || screen.screen.getCount() <= 0) {
                // screen is gone or empty, nothing to update
            } else if (result instanceof ServiceException) {
                // explain error to user
                MainCanvas.showAlert(((ServiceException) result).getMessage(),
                    IconCache.getIconById(52),
                    0);

                // stop spinner
                MainCanvas.setShowSpinner(false);
            } else if (result instanceof Exception) {
                // show exception to user
                MainCanvas.showAlert(((Exception) result).toString(),
                    IconCache.getIconById(52),
                    0);

                // stop spinner
                MainCanvas.setShowSpinner(false);
            } else if (result instanceof String) {
                
                TextInputField firstname = new TextInputField(null, new int[] {
                        0, 0 }, 10);
                firstname.layout(0, screen.row, 20);
                firstname.setFocused2(true);
                
                // add blank label
                LabelledTextItem label = new LabelledTextItem(null, null,
                        "    ", null, null, null);
                label.layout(0, screen.row, 20);
                
                
                // add spacer
                EmptyLayoutView spacer = new EmptyLayoutView();
                spacer.layout(0, screen.row, 21);

                screen.screen.addWidget(label);

            

                // The plural tag is the default; "0" and "1" switch to the singular one, so "1"
                // reads as the count plus the singular tag and "5" as the count plus the plural.
                String tag = TextUtils.translate("|:people_friends");
                
                if (result.equals("0") || result.equals("1")) {
                    tag = TextUtils.translate("|:people_friend");
                } 
                
                // parseInt requires a decimal string. A count of 0 gets no link target; any other
                // count gets "www".
                Widget friends = new LabelledTextItem(null, null,
                        result + " " + tag,
                        Integer.parseInt((String) result) == 0 ? null : "www",
                        null, null);
                friends.layout(0, screen.row, 22);
                friends.setOffset(5019, 0);
                
                String id = TextUtils.findParam(screen.screen.title, "peopleid");
                
                // With peopleid "42" in the title, params becomes "#pagetype=14#peopleid=42#".
                friends.params = "#pagetype=14#peopleid=" + id + "#";
                
                screen.screen.addWidget(friends);

                screen.screen.addWidget(spacer);

                // stop spinner
                MainCanvas.setShowSpinner(false);
                
                // A non-numeric id throws here, after the widgets are added and the spinner is
                // stopped, so the follow-up request is not sent.
                long userID = Long.parseLong(id);
                
                MessageSender doRpcListener = new MessageSender(app, screen);

                // The id returned for the follow-up call is stored in
                // PageNavigator.pendingRequestId, and MessageSender gets the same app and screen.
                PageNavigator.pendingRequestId = MainCanvas.connection.getService().getPlaceCount(userID, doRpcListener);

                
                
            }
        }
    }

}
