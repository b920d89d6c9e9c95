/*
 * Finishes a set-password request. A "SUCCESS" reply stores the new password on the canvas, saves
 * the credentials, shows an alert and refreshes the router and the screen, while errors or any
 * other reply only show an alert. The spinner started in the constructor is then cleared, and page
 * 31 is opened unless a menu was requested.
 */
package unnamed;

public final class PasswordSetCallback implements ResultListener {
	private String password=null;
	private Widget callbackTarget;
	private MainCanvas app;
	
	public PasswordSetCallback(MainCanvas canvas,String x,Widget w) {
		app=canvas;
		password=x;
		callbackTarget=w;
		MainCanvas.setShowSpinner(true);
		return;
	}

	public final void onResult(Object result) {
		if(callbackTarget==null) { 
			return; 
		}
		if (result instanceof ServiceException) {
			MainCanvas.showAlert(((ServiceException)(result)).getMessage(),IconCache.getIconById(52),0);
		} else if (result instanceof Exception) {
			MainCanvas.showAlert(((Exception)(result)).toString(),IconCache.getIconById(52),0);
		} else if (result instanceof String) {
			if (((String)result).equals(("SUCCESS"))) {
				// Assigned first so that saveCredentials stores the new password, not the old one.
				app.password=password;
				MainCanvas.connection.getSettings().saveCredentials(app.elapsedTime,app.username,app.password);
				MainCanvas.showAlert(TextUtils.translate("|:set_password_suc"),IconCache.getIconById(52),0);
				app.commandRouter.refresh();
				MainCanvas.currentScreen.update();
			} else {
				MainCanvas.showAlert(TextUtils.translate("|:setting_setpasswordfail"),IconCache.getIconById(52),0);
			}
		}
		if (callbackTarget instanceof ExpandableItem) 
		{
			((ExpandableItem)callbackTarget).clearNeedsLayout(false);
		}
		MainCanvas.setShowSpinner(false);
		if (!MainCanvas.menuRequested) app.commandRouter.dispatch(0,("#pagetype=31#"),false);
		return;
	}
}
