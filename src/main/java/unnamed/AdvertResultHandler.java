/*
 * Turns an asynchronous result into entries on the current page's layer, each placed at its
 * account's latitude and longitude with the page's zoom, or into an alert when the result is an
 * exception. The work runs under MainCanvas.lock.
 */
package unnamed;

import java.util.Vector;

public final class AdvertResultHandler implements ResultListener
{  private MainCanvas app;
   private boolean initialized = false;
   
   public AdvertResultHandler(MainCanvas a)
   {  app = a;
	  // The spinner is shown only when no screen is current; initialized records this so onResult
	  // hides only a spinner this handler showed.
	  if(MainCanvas.currentScreen==null) {
		MainCanvas.setShowSpinner( true);
	    initialized = true;
	  }
   }

   public final void onResult(Object resp) {
   	  synchronized(MainCanvas.lock) {
            
		if(resp instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException)resp).getMessage(), IconCache.getIconById(52), 0);
            }
		else if(resp instanceof Exception) {
                MainCanvas.showAlert(((Exception)resp).toString(), IconCache.getIconById(52), 0);
            }
            else if(resp instanceof Vector) 
        	{
                Vector v = (Vector)resp;
                new UserProfile2();
                ResponseHolder item;
	            // A NullPointerException anywhere in the loop is printed and ends it, so entries
	            // after the failing one are not added.
	            try {
	            for(int i=0; i<v.size(); i++) 
	            {
					item = (ResponseHolder)v.elementAt(i);
                	
					if(item != null && item.getAccount() != null && item.getAccount().getLocation() != null)
	                {
	                	MainCanvas.getCurrentPage().getLayer().addEntry(
                    		item.getAccount().getLocation().getLatitude(),
							item.getAccount().getLocation().getLongitude(),
	                        MainCanvas.getCurrentPage().getZoom(), 
	                        item,
	                        true);
	                }
                	
	            }
		        }catch(NullPointerException e){System.out.println("NE:" + e.getMessage());}
            }
            if(initialized)
	            MainCanvas.setShowSpinner( false);
      }
   }
}
