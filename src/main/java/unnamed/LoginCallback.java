/*
 * Receives the answer to a user-name update: an exception becomes an alert with its message,
 * "SUCCESS" stores the name and confirms, and any other string is shown as is. Afterwards it
 * clears the item's layout flag, hides the spinner switched on at construction and navigates
 * unless a menu is pending.
 */
package unnamed;

public final class LoginCallback implements ResultListener
{
	private MainCanvas canvas;
	private Widget item;

	private String userName = null;

	public LoginCallback(MainCanvas canvas, String username, Widget item)
	{
		super();
		this.canvas = canvas;
		this.item = item;
		this.userName = username;
		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(Object response)
	{
		// With a null item the response is ignored and the spinner stays on.
		if (this.item != null)
		{
			if (response instanceof ServiceException)
				MainCanvas.showAlert(((ServiceException) response).getMessage(), IconCache.getIconById(52), 0);
			else if (response instanceof Exception)
				MainCanvas.showAlert(((Exception) response).toString(), IconCache.getIconById(52), 0);
			else if (response instanceof String)
			{
				if (response.equals("SUCCESS"))
				{
					MainCanvas.gameState.setUserName(userName);
					MainCanvas.showAlert(TextUtils.translate("|:set_status_suc"), IconCache.getIconById(52), 0);
					if (MainCanvas.menuRequested)
					{
						canvas.commandRouter.sendCommand();
						MainCanvas.currentScreen.onUpdate();
					}
				}
				else
					MainCanvas.showAlert((String) response, IconCache.getIconById(52), 0);
			}

			if (this.item instanceof ExpandableItem)
			{
				((ExpandableItem) this.item).clearNeedsLayout(false);
			}

			MainCanvas.setShowSpinner(false);

			if (!MainCanvas.menuRequested)
				canvas.commandRouter.navigate(0, "#pagetype=31#", false);
		}
	}
}
