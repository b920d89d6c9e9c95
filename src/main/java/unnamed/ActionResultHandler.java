/*
 * Shows the outcome of a request and then refreshes the current page, holding MainCanvas.lock
 * throughout. The spinner is turned on when the handler is built and off after any result.
 */
package unnamed;

/**
 * The ActionResultHandler shows the result of an action request.
 */

public final class ActionResultHandler implements ResultListener {
  private MainCanvas screen;

  /**
   * The constructor takes the application and shows the spinner.
   */
  public ActionResultHandler(MainCanvas app) 
	{
    screen = app;
		MainCanvas.setShowSpinner(true);
  }

  /**
   * Error results show their message as is. A "SUCCESS" string shows a translated confirmation,
   * and any other string is shown unchanged. The page is refreshed whatever the result type.
   */
  public final void onResult(Object returnValue) 
	{    
    synchronized (MainCanvas.lock) {      
      if (returnValue instanceof ServiceException) {
        ServiceException e = (ServiceException)returnValue;
        MainCanvas.showAlert(e.getMessage(), IconCache.getIconById(52), 0);
      } 
			
			else if (returnValue instanceof Exception) 
			{          
				MainCanvas.setShowSpinner(false);
			    Exception e = (Exception) returnValue;
			    MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);
			} 
			
			else if (returnValue instanceof String) {
				if(returnValue.equals("SUCCESS"))
					MainCanvas.showAlert(TextUtils.translate("|:common_ratesuc"), IconCache.getIconById(52), 0);
					else
				MainCanvas.showAlert((String)returnValue, IconCache.getIconById(52), 0);
			}
    
			screen.commandRouter.refresh();
			MainCanvas.setShowSpinner(false);
		}
  }
}
