package unnamed;

/**
 *  The TextResultHandler sets a URL returned by a request on a widget
 */

public final class TextResultHandler implements ResultListener
{
  private MainCanvas screen;
	private Widget target;
	
  public TextResultHandler(MainCanvas app, Widget heirloom) 
	{
    screen = app;
		target = heirloom;
  }

  /**
   * This method is called from the async object with the result of the request
   * @param resolved the return value from the service request.
   */
  public final void onResult(Object resolved) 
	{    
    synchronized (MainCanvas.lock) {      
			// Results that arrive after the target screen is gone or empty are dropped.
			if (target==null || target.screen == null || target.screen.getItemCount() <= 0) return; 

      if (resolved instanceof ServiceException) {
        ServiceException e = (ServiceException)resolved;
        MainCanvas.showAlert(e.getMessage(), IconCache.getIconById(52), 0);
      } 
      
			else if (resolved instanceof Exception) {          
			Exception e = (Exception) resolved;
      MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);      
			} 
			
			else if (resolved instanceof EntryHolder)
			{
				String asset = ((EntryHolder)resolved).getEntry().getName();
				// Only ItemListWidget and ImageItem targets are updated; other widget types are
				// ignored.
				if(target instanceof ItemListWidget)
				{
					((ItemListWidget)target).setUrl(asset);
				}
				
				else if (target instanceof ImageItem)
				{
					((ImageItem)target).setLinkUrl(asset);
				}
			} 
    
			else if (resolved instanceof String) {
				// Any string, including "SUCCESS", is applied as the URL.
				String bgm = (String)resolved;
				
				if(target instanceof ItemListWidget)
				{
					((ItemListWidget)target).setUrl(bgm);
				}
				
				else if (target instanceof ImageItem)
				{
					((ImageItem)target).setLinkUrl(bgm);
				}
			}
		}
  }
}
