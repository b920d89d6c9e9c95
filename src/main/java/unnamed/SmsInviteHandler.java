/*
 * Sends SMS invitations to a list of numbers one at a time. Each result creates a new handler for
 * the next number, and all of them share the same Vector. Each entry is rewritten in place with a
 * success or failure note. When the list is done, or a send failure stops it, the entries are
 * joined into one alert and the screen goes back and reloads.
 */
package unnamed;

import java.util.Vector;

/**
 * The SmsInviteHandler handles the result of sending SMS invitations,
 * one number after another.
 */
public final class SmsInviteHandler implements ResultListener
{
  private MainCanvas screen;
  private Widget target;
	/**
	 * Shared by every handler in the chain. It is edited in place, so after the chain ends it
	 * holds the report text instead of raw numbers.
	 */
	private Vector phoneNumbers;
	/**
	 * Position of the number whose result this handler receives.
	 */
	private int index;
	/**
   * The constructor takes the application, a target, the numbers and the current index.
   */
  public SmsInviteHandler(MainCanvas app, Widget aTarget, Vector numberlist, int aIndex) 
	{
    screen = app;
    target = aTarget;
		phoneNumbers = numberlist;
		index = aIndex;
		MainCanvas.setShowSpinner(true);
  }

  /**
   * This method is called from the async object with the result of the request
   * @param returnValue the return value from the service request.
   */
  public final void onResult(Object returnValue) 
	{    
      if (returnValue instanceof ServiceException) {
        ServiceException e = (ServiceException)returnValue;
        MainCanvas.showAlert(e.getMessage(), IconCache.getIconById(52), 0);
      } 
			
			else if (returnValue instanceof SecurityException) {
        MainCanvas.showAlert(TextUtils.translate("|:unable_smsinvite"), IconCache.getIconById(52), 0);
      } 
			
			else if (returnValue instanceof Exception) {          
        Exception e = (Exception) returnValue;
        MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);
      } 
			
			else if (returnValue instanceof String) {
				if (((String)returnValue).equals("SUCCESS")) {
					// Prefixes the entry with the translated success text. For example, entry 0 of
					// three becomes the success note followed by the number.
					phoneNumbers.setElementAt(TextUtils.translate("|:misc_smssendok") + phoneNumbers.elementAt(index).toString(), index);
					index++;
					if (index < phoneNumbers.size()) {
						// Starts the next send and stores its request id. The early return skips
						// hiding the spinner, so it stays visible through the chain. With three
						// numbers, this runs after index 0 and after index 1; after index 2, index
						// becomes 3 and the summary follows.
						PageNavigator.pendingRequestId = MainCanvas.connection.getDispatcher().sendSms(phoneNumbers.elementAt(index).toString(),TextUtils.translate("|:misc_smscontent"), new SmsInviteHandler(screen, target, phoneNumbers, index));
						return;
					}
				} else if (((String)returnValue).equals("SEND SMS FAILURE")){
					// Overwrites only entry 0 and sends no further numbers, so the summary still
					// lists the other entries as they stand.
					phoneNumbers.setElementAt(TextUtils.translate("|:unable_smsinvite"), 0);
				} else {
					phoneNumbers.setElementAt(phoneNumbers.elementAt(index).toString() + TextUtils.translate("|:misc_smssendfail"), index);
					index++;
					if (index < phoneNumbers.size()) {
						PageNavigator.pendingRequestId = MainCanvas.connection.getDispatcher().sendSms(phoneNumbers.elementAt(index).toString(),TextUtils.translate("|:misc_smscontent"), new SmsInviteHandler(screen, target, phoneNumbers, index));
						return;
					}
				}
				String invitationList = "";
				// Joins the entries without separators.
				for (int i=0;i<phoneNumbers.size();i++)
					invitationList += phoneNumbers.elementAt(i).toString();
				
				MainCanvas.showAlert(invitationList, IconCache.getIconById(52), 0);
				screen.commandRouter.back();
				MainCanvas.currentScreen.reload();
			}

			MainCanvas.setShowSpinner(false);
  }
  
}
