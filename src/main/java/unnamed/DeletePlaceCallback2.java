/*
 * Reports the outcome of a place-picture deletion. The constructor turns the spinner on, and
 * onResult shows an alert for an error, a message string or a non-empty result Vector, then turns
 * the spinner off.
 */
package unnamed;

import java.util.Vector;

public final class DeletePlaceCallback2 implements ResultListener 
{
	private MainCanvas owner; 
	
	public DeletePlaceCallback2(MainCanvas owner) 
	{
		this.owner  = owner;
		MainCanvas.setShowSpinner(true);
	}
	public final void onResult(Object input)
	{
	      // Holds MainCanvas.lock so the alert and the spinner change happen together with respect
	      // to other code that locks it.
	      synchronized(MainCanvas.lock) {
		        if (input instanceof ServiceException) {
		              MainCanvas.showAlert(((ServiceException)input).getMessage(), IconCache.getIconById(52), 0);
		        } else if (input instanceof Throwable) {
		        	MainCanvas.showAlert(((Throwable)input).getMessage(), IconCache.getIconById(52), 0);
		        } else if (input instanceof String) {
		        	MainCanvas.showAlert((String)input, IconCache.getIconById(52), 0);
		        } else if(input instanceof Vector){
		        	Vector  list = ((Vector)input);
		        	int count = list.size();
		        	// An empty Vector shows no alert; only the spinner is turned off below.
		        	if(count > 0)
		        	{
		        		 /* Notify that the deletion succeeded */
		        		 String delRet =  TextUtils.translate("|:delplacepicsuc");
		        		 MainCanvas.showAlert(delRet, IconCache.getIconById(52), 0);
		        	}
		        	
		        }
		        MainCanvas.setShowSpinner(false);
		    }
	}
}
