/*
 * Receives the outcome of a place-creation task and shows it to the user while holding
 * MainCanvas.lock. It turns the busy spinner on when created and off once any result is handled.
 */
package unnamed;

public final class PlaceCreateHandler implements ResultListener
{
	private MainCanvas owner;

	public PlaceCreateHandler(MainCanvas owner)
	{
		this.owner = owner;
		MainCanvas.setShowSpinner(true);
	}

	public final void onResult(Object source)
	{
		synchronized(MainCanvas.lock)
		{
			// A String result marks success: pending commands are cleared and the current screen,
			// if there is one, is refreshed.
			if(source instanceof String)
			{
				if(MainCanvas.currentScreen != null)
				{
					owner.commandRouter.clear();
					MainCanvas.currentScreen.refresh();
				}

				MainCanvas.showAlert(TextUtils.translate("|:place_createsuc"), IconCache.getIconById(52), 0);
			}
			else if(source instanceof ServiceException)
			{
				MainCanvas.showAlert(((ServiceException)source).getMessage(), IconCache.getIconById(52), 0);
			}
			else if(source instanceof Exception)
			{
				MainCanvas.showAlert(((Exception)source).toString(), IconCache.getIconById(52), 0);
			}

			MainCanvas.setShowSpinner(false);
		}
	}
}
