package unnamed;

import java.util.Vector;

/**
 * Adds the address line and the map link to a people list item, then asks for the first member's
 * map and the session comments.
 */
public final class PeopleMapCallback
        implements ResultListener

{

    private ItemListWidget listItem;
    private Widget screen;
    private MainCanvas app;

    public PeopleMapCallback(MainCanvas app, ItemListWidget listItem, Widget screen)
    {
        super();
        this.listItem = listItem;
        this.screen = screen;
        this.app = app;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result)
    {

    	synchronized (MainCanvas.lock) {

    		// results of any other type leave the list item untouched
    		if(listItem!=null && ((result instanceof ServiceException) || (result instanceof Exception)
    				|| (result instanceof String)))
    		{
    			if ((result instanceof ServiceException) || (result instanceof Exception))
    			{
    				// no address line for a failed lookup
    			}
    			else if (result instanceof String)
    			{
    				String address = (String) result;
    				// an empty address falls back to distance and age
    				if (!address.trim().equals(""))
    				{
    					listItem.addItem(address, true, 0, null, null);
    				}
    				else
    				{
    					// The start time (the POI's distance) is divided by 1000 and shown with the
    					// km label, and the end time (its creation time) is passed to timeAgo.
    					listItem.addItem("" + MainCanvas.currentScreen.rightButton.getStartTime()
    					/ 1000L + " " + TextUtils.translate("|:common_kmaway") + " "
    					+ TimeFormat.timeAgo(MainCanvas.currentScreen.rightButton.getEndTime())
    					+ " " + TextUtils.translate("|:common_ago"), true, 0, null, null);
    				}
    			}
    			
    			listItem.addItem(TextUtils.translate("|:people_showonmap"), true,
    			5067, null, MainCanvas.currentScreen);
    			long sessionId = MainCanvas.currentScreen.rightButton.getCallback().getId();
    			// Only the low 30 bits of the session id are kept, so 0x40000005 becomes 5.
    			PageNavigator.lastSyncTime = (sessionId & 0x3FFFFFFFL);
    			MainCanvas.currentScreen.setListItem(listItem);
    		}
    		
            Vector members = MainCanvas.currentScreen.rightButton.getItems();
            
            if (this.listItem != null && members != null && members.size() > 0) {
            	PersonEntry person = (PersonEntry) MainCanvas.currentScreen.rightButton
				.getItems().elementAt(0);
            	// The map is only requested when there is a list item to show it in.
            	this.listItem.extra = person.getName();
            	MainCanvas.connection.getService().getMap(person.getId(), BitmapTypes.ICON_TYPE,
            			new MapCallback(app, this.listItem));
            }
            
    		MainCanvas.setShowSpinner(false);
    		
    		// The comment lookup is always started, whatever the outcome was, and its id is saved
    		// as the pending request.
    		PageNavigator.pendingRequestId = MainCanvas.connection.getService()
			.lookup(MainCanvas.currentScreen.rightButton.getCallback().getId(),
			new PoiCommentCallback(app, screen));
		}
    }
}
