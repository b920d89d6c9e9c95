/*
 * Fills a popup with one page of people entries, each starting a phone lookup, plus paging links
 * once the list request answers. The constructor turns the spinner on. onResult runs under
 * MainCanvas.lock and does nothing while the popup is null or its state is zero or below, and in
 * that case the spinner is left as it is. Otherwise errors show an alert, an empty list shows a
 * translated notice, and each of these paths ends with the spinner off.
 */
package unnamed;

import java.util.Vector;

public final class PlaceResultHandler implements ResultListener {

	private MainCanvas activity;
	
	private Popup container = null;
	
	private int pageOffset = 0;
	
	public PlaceResultHandler(final MainCanvas activity, final Popup container, final int pageOffset) {
		super();
		
		this.activity = activity;
		this.container = container;
		this.pageOffset = pageOffset;
		
		MainCanvas.setShowSpinner(true);
	}
	
	public final void onResult(final Object result) {
		synchronized (MainCanvas.lock) {
			// if not dismissed, update it
            if (this.container != null) {
                if (this.container.getState() > 0) {
                    if (result instanceof ServiceException) {
                        MainCanvas.showAlert(((ServiceException) result).getMessage(),
                                IconCache.getIconById(52),
                                0);
                    } else if (result instanceof Exception) {
                        MainCanvas.showAlert(((Exception) result).toString(),
                                IconCache.getIconById(52),
                                0);
                    } else if (result instanceof Vector) {
                    	final Vector places = (Vector) result;
                    	if (places.size() == 0) {
            				MainCanvas.showAlert(TextUtils.translate("|:common_comempty"), 
            						IconCache.getIconById(52),
            						0);
            				
            				MainCanvas.setShowSpinner(false);
                    		return;
                    	}
                    	
                    	// Rows take layout slots from 20 upward, first one per place and then the
                    	// paging items.
                    	int offset = 20;
                    	// clear the previous result rows
                    	for (int i = 0; i < 13; i++) {
                            // The 13 cleared slots, 20 through 32, match the most one page can
                            // add: 10 places, a back link, a blank row and a next link.
                            container.panel.clearSlot(container.displayTime, i + 20, false);
                    	}
                    	
                    	if (places != null && places.size() > 0) {
                            for (int i = 0; i < places.size(); i ++) {
                                final UserEntry place = (UserEntry) places.elementAt(i);

                            	final ItemListWidget row = new ItemListWidget(IconCache.getIconById(3232), null, 0, activity);
                            	row.setLayout(0, 0, offset ++);
                            	row.setMode(2);
                            	row.setOffset(5008, 0);
                                // The row's params carry the person's id under peopleid, the same
                                // key CommentResultHandler2 parses from a screen title.
                                row.params = "#pagetype=13#peopleid=" + place.getUser().getUserId() + "#";

                            	final int txid = MainCanvas.connection.getCache().fetch(place.getUser().getUserId(), ContentTypes.PHONE, 
                            			new TextResultHandler(activity, row));
                            	// Each row starts its own phone fetch and overwrites
                            	// pendingRequestId, so after the loop it holds the id of the last
                            	// row's request.
                            	PageNavigator.pendingRequestId = txid;
                            	
                    			row.addItem(place.getName(), true, 0, null, null);

    							container.bindItem(row);
                            }
                    	} 
                    	
                    	// offsetX advances by ten for each pageOffset step; for example, offsetX
                    	// 10 with pageOffset 1 becomes 20, and any value above zero adds the back
                    	// link.
                    	container.offsetX += pageOffset * 10;
        				
                    	if (container.offsetX > 0) {
                            final LabelledTextItem backward = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
                            backward.setLayout(0, 0, offset ++);
                            backward.setOffset(5029, 0);
                            container.bindItem(backward);

                            final LabelledTextItem blank = new LabelledTextItem(null, null, TextUtils.translate(" "), null, null, null);
                            blank.setLayout(0, 0, offset ++);
                            container.bindItem(blank);
                    	}
                            
                    	// Exactly 10 places means another page may follow. With 10 places and a
                    	// back link, the rows fill slots 20 to 29, the back link and blank row
                    	// take 30 and 31, and the next link lands in slot 32.
                    	if (places.size() == 10) {
                            final LabelledTextItem next = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
                            next.setLayout(0, 0, offset);
                            next.setOffset(5030, 0);
                            container.bindItem(next);
                    	}
                    }
                    
                    MainCanvas.setShowSpinner(false);
                }
			}
		}
	}
}
