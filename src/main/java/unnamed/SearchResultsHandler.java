/*
 * Turns the outcome of a search into rows of a popup list, acting only while the popup is non-null
 * and reports a state above zero. The constructor turns the shared spinner on, and onResult turns
 * it off on every path that passes the popup check, all under MainCanvas.lock. Errors become
 * alerts. A Vector of results replaces list slots 20 to 42 with two slots per place, then adds
 * paging buttons where they apply.
 */
package unnamed;

import java.util.Vector;

public final class SearchResultsHandler implements ResultListener {
    private MainCanvas screen;
	private Popup listView;
    private int pageIndex;
    
    public SearchResultsHandler(MainCanvas screen, Popup listView, int pageIndex) {
        this.listView = null;
        this.pageIndex = 0;
        this.screen = screen;
        this.listView = listView;
        this.pageIndex = pageIndex;
        MainCanvas.setShowSpinner(true);
    }
    
    /**
     * A result that is neither an Exception nor a Vector, such as an Error, adds no rows and only
     * hides the spinner. When the popup check fails, nothing happens at all, and the spinner stays
     * on.
     */
    public void onResult(Object result) {
        synchronized (MainCanvas.lock) {
        	if (listView!=null && listView.getState()>0) {
				if (result instanceof ServiceException) {
					MainCanvas.showAlert(((ServiceException)result).getMessage(), IconCache.getIconById(52), 0);
	        	} else if (result instanceof Exception) {
	        		MainCanvas.showAlert(((Exception)result).toString(), IconCache.getIconById(52), 0);
	        	} else if (result instanceof Vector) {
	        		Vector places = (Vector)result;
					if (places.size()==0) {
						MainCanvas.showAlert(TextUtils.translate("|:common_placesnull"), IconCache.getIconById(52), 0);
						MainCanvas.setShowSpinner(false);
						return;
					}
					
					//cleanup list
					int index;
					// Slots are filled in order from 20, and each place takes two: its item and a
					// focused input field. Ten places with a nonzero offset use slots 20 to 39,
					// then the previous button takes 40, the spacer 41 and the next button 42,
					// which matches the 23 slots cleared below.
					int slot = 20;
					for (int i = 0; i < 23; i++) {
						index = i + 20;
						listView.panel.setSlot(listView.displayTime, index, false);
					}
					
					for (int i = 0; i < places.size(); i++) {
						ResponseHolder place = (ResponseHolder)places.elementAt(i);
						ItemListWidget item;
						item = new ItemListWidget(IconCache.getIconById(4848), null, 0, screen);
						item.setLayout(0, 0, slot++);
						item.setMode(0);
						item.setUrl(place.getAccount().getAvatarUrl());
						item.addItem(place.getAccount().getUserName(), true, 0, null, null);
						item.addItem(TextUtils.translate("|:place_createdby") + " " + place.getProfile().getDisplayName(), true, 0, null, null);
						item.addItem((place.getCreatedAt()/1000L) + " " + TextUtils.translate("|:common_kmaway") + " " + TimeFormat.timeAgo(place.getUpdatedAt()) + " " + TextUtils.translate("|:common_ago"), true, 0, null, null);
						item.params = "#pagetype=12#placeid=" + place.getAccount().getUserId() + "#";
						item.setOffset(5007, 0);
						listView.bindItem(item);
						TextInputField subItem;
						subItem = new TextInputField(null, new int[] {0, 0}, 10);
						subItem.setLayout(0, 0, slot++);
						subItem.setFocused2(true);
						listView.bindItem(subItem);
					}
					listView.offsetX += (pageIndex * 10);
					if(listView.offsetX>0) {
						LabelledTextItem previousButton = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
						previousButton.setLayout(0, 0, slot++);
						previousButton.setOffset(5026, 0);
						listView.bindItem(previousButton);
						LabelledTextItem spacer = new LabelledTextItem(null, null, TextUtils.translate(" "), null, null, null);
			            spacer.setLayout(0, 0, slot++);
			            listView.bindItem(spacer);
					}
					// Exactly ten results shows a next button, and nine or fewer shows none. The
					// next button takes the current slot without advancing it.
					if(places.size()==10) {
						LabelledTextItem nextButton = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
			            nextButton.setLayout(0, 0, slot);
			            nextButton.setOffset(5027, 0);
			            listView.bindItem(nextButton);
					}
	        	}
	        	MainCanvas.setShowSpinner(false);
			}
        }
    }
}
