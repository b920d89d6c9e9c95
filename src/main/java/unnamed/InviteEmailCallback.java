/*
 * Reports an e-mail invite result. The spinner starts on creation; onResult alerts on errors, and
 * on "SUCCESS" it confirms, clears the navigation history and refreshes the current screen.
 */
package unnamed;

public final class  InviteEmailCallback implements ResultListener {

    private MainCanvas owner;
    
    
    public InviteEmailCallback(MainCanvas owner) {
        super();
        this.owner = owner;
        MainCanvas.setShowSpinner(true);
    }

    
    public final void onResult(final Object input) {

        if (input instanceof ServiceException) {
            MainCanvas.showAlert(((ServiceException)input).getMessage(), IconCache.getIconById(52), 0);
        } else if (input instanceof Exception) {
        	// Uses toString, so the alert shows the exception's class name along with its message.
        	MainCanvas.showAlert(((Exception)input).toString(), IconCache.getIconById(52), 0);
        } else if (input instanceof String) {
            final String str = (String) input;
            // Any other string is ignored; only the spinner is stopped.
            if(str.equals("SUCCESS")) {
            	String inviteSuc = TextUtils.translate("|:misc_invite_emailsuc");
            	MainCanvas.showAlert(inviteSuc, IconCache.getIconById(52), 0);
            	owner.commandRouter.clearHistory();
            	MainCanvas.currentScreen.onUpdate();
            }
        }
        
        MainCanvas.setShowSpinner(false);
      }
}
