/*
 * Turns a place-creation result into UI on the place widget's screen. Errors become alerts. A
 * ResponseHolder builds a header item with the account name, a "created by" label and a link to
 * the creator's profile, and is stored as the screen's target. The next step depends on the server
 * host suffix: "cn" starts a nearby search that gets the header and widget, and other hosts add
 * distance and map items, show the header, fetch the first entry's icon and request the place
 * comments.
 */
package unnamed;

import java.util.Vector;

public final class PlaceCreatedCallback implements ResultListener
{

	private MainCanvas owner;
	private Widget place;
	
	public PlaceCreatedCallback(MainCanvas owner, Widget wdg) 
	{
		this.place = wdg;
		this.owner = owner;
		MainCanvas.setShowSpinner(true);
	}
	
	public final void onResult(final Object input) 
	{
	      synchronized(MainCanvas.lock) {
	    	// If the place widget or its screen is missing or has no widgets, the result is
	    	// dropped without touching the UI.
	    	if(place!=null && place.screen!=null && place.screen.getWidgetCount()>0){
		        if (input instanceof ServiceException) {
		             MainCanvas.showAlert(((ServiceException)input).getMessage(), IconCache.getIconById(52), 0);
		             MainCanvas.setShowSpinner(false);
		        } else if (input instanceof Exception) {
		            MainCanvas.setShowSpinner(false);
		        	MainCanvas.showAlert(((Exception)input).toString(), IconCache.getIconById(52), 0);
		        } else if (input instanceof ResponseHolder) {
		        	ResponseHolder holder = (ResponseHolder) input;
		        	
		        	/*Place detail head */
		        	ItemListWidget topItem = new ItemListWidget(IconCache.getIconById(6464), null, 0, owner);
		        	topItem.setLayout(0, place.row, 10);
		        	topItem.setMode(1);
		        	topItem.addItem(holder.getAccount().getUserName(), true, 0, null, null);
		        	topItem.addItem(TextUtils.translate("|:place_createdby")+" ", false, 0, null, null);
		        	// This item links with action 5008 to page type 13 for the profile, e.g.
		        	// "#pagetype=13#peopleid=77#".
		        	topItem.addItem(holder.getProfile().getName(), true, 5008, "#pagetype=13#peopleid="+holder.getProfile().getId()+"#", place.screen);
		        	
		        	place.screen.target = holder;
		        	
		        	String sizeType = MainCanvas.displayServerUrl.substring(MainCanvas.displayServerUrl.lastIndexOf('.')+1);
		        	if(sizeType.equals("cn")) {
		        		// In this branch the header is not added to the screen here; topItem and
		        		// place are handed to SearchResultListener instead.
		        		MainCanvas.setShowSpinner(false);
			        	/* for the cn server, search the nearby places */
		        		PageNavigator.pendingRequestId = MainCanvas.connection.getEngine().searchNearby(holder.getAccount().getLocation(), new SearchResultListener(owner, topItem, place));
		        	} else {
		        	
			        	/* Add the distance */
			        	topItem.addItem(( holder.getCreatedAt()/1000 ) + " "+ TextUtils.translate("|:common_kmaway"), true, 0, null, null);
			            topItem.addItem(TextUtils.translate("|:people_showonmap"), true, 5013, null, place.screen);
			            long id = holder.getAccount().getUserId();
		        	    // Keeps the low 30 bits of the user id, e.g. 0x40000005 gives 5.
		        	    int serverId = (int) (id & 0x3FFFFFFF);
		        	    PageNavigator.lastSyncTime = serverId;
			        	
		        	    /* refresh the new place details on the page */
			        	place.screen.addWidget(topItem);
			            
			        	// Reads the holder that was stored on place.screen just above.
			        	Vector entries = holder.getEntries();
			        	if(entries != null && entries.size() > 0){
			        		// Only the first entry is used: its name is stored on the header, and
			        		// its id drives the icon fetch that TextResultHandler applies to
			        		// topItem.
			        		PersonEntry newPlace = (PersonEntry)entries.elementAt(0);
			        		topItem.extra = newPlace.getName();
			        		
			        		MainCanvas.connection.getEngine().fetchIcon(newPlace.getId(), PlaceTypes.ICON_TYPE, new TextResultHandler(owner, topItem));
			        	}
			          	MainCanvas.setShowSpinner(false);
		        	    
				        // The comments request id overwrites any id stored earlier in
				        // PageNavigator.pendingRequestId.
				        PageNavigator.pendingRequestId = MainCanvas.connection.getEngine().fetchComments(holder.getAccount().getUserId(), new PlaceCommentCallback(this.owner, place));
		        	    
		        	}
		        	
		          }
	    	  } 
		    
	      }	
	}

}
