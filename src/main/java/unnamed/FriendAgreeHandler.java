/*
 * Reports the result of agreeing to or rejecting a friend request. The page is refreshed only on
 * "SUCCESS".
 */
package unnamed;

public final class FriendAgreeHandler implements ResultListener {
	private MainCanvas screen;
	/**
	 * Zero selects the agree message; any other value selects the reject message.
	 */
	private int action = -1;
	private String friendName = null;
	
	public FriendAgreeHandler (MainCanvas anApp, int anAction, String aName){
		screen = anApp;
		action = anAction;
		friendName = aName;
		MainCanvas.setShowSpinner(true);
	}
	
	/**
	 * A string other than "SUCCESS" shows no alert and skips the refresh. The spinner is still
	 * hidden at the end.
	 */
	public final void onResult(Object result)
	{    
		if (result instanceof String) {
			if (((String)result).equals("SUCCESS")) {
				if (action == 0)
					MainCanvas.showAlert(TextUtils.translate("|:friend_agree1") + " " + friendName + " " + TextUtils.translate("|:friend_agree2"), IconCache.getIconById(52), 0);
				else 
					MainCanvas.showAlert(TextUtils.translate("|:friend_reject"), IconCache.getIconById(52), 0);
				screen.commandRouter.refresh();
			}
		} else if (result instanceof ServiceException) {
			ServiceException e = (ServiceException)result;
			MainCanvas.showAlert(e.getMessage(), IconCache.getIconById(52), 0);
		} else if (result instanceof Exception) {          
			Exception e = (Exception) result;
			MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);
		} 
		MainCanvas.setShowSpinner(false);
	}
}
