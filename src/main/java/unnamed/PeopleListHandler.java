/*
 * Fills the rows of a target screen with the widgets of one page of people. Each row gets a
 * clickable entry, plus optional "<<" and ">>" page links. All work runs under MainCanvas.lock.
 */
package unnamed;

import java.util.Vector;

public final class PeopleListHandler implements ResultListener{
	private MainCanvas app;
	private Widget screen;
	/**
	 * Fixed at 800 by the constructor. Layout slots for this page are numbered upward from it.
	 */
	private int baseIndex = 0;
	private int pageStep = 0;
	
	public PeopleListHandler (MainCanvas anApp, Widget aScreen, int aRow, int aPageStep){
		screen = aScreen;
		app = anApp;
		pageStep = aPageStep;
		
		baseIndex = 800;
		MainCanvas.setShowSpinner(true);
	}
	
	public final void onResult(Object result)
	{    
		synchronized (MainCanvas.lock) {      
			// Returns at once when the target screen is missing or has no items, before any of the
			// later steps.
			if (screen == null || screen.screen == null || screen.screen.getItemCount() <= 0) return; 
			
			if (result instanceof ServiceException) {
				ServiceException e = (ServiceException)result;
				MainCanvas.showAlert(e.getMessage(), IconCache.getIconById(52), 0);
			} else if (result instanceof Exception) {          
				Exception e = (Exception) result;
				MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);
			} else if (result instanceof Vector) {
	  		Vector people = (Vector)result;
    		
    		// Acts on the 13 slots from baseIndex upward. That covers up to 10 people plus the
    		// next link, the blank and the previous link.
    		for (int i=0; i<13;i++) screen.screen.panel.dispatchKey(screen.screen.displayTime, baseIndex + i, false);
    		
				if (people != null && people.size() > 0) {
					for (int i=0; i< people.size(); i++) {
						ItemListWidget aColonge = new ItemListWidget(IconCache.getIconById(3232), null, 0, app);
						// Person i goes into slot baseIndex + i, so ten people fill slots 800 to
						// 809.
						aColonge.setLayout(0,screen.row,baseIndex + i);
						aColonge.setMode(2);
						aColonge.setOffset(5008,0);

						UserEntry user = (UserEntry)people.elementAt(i);
						// The param string carries page type 13 and the person's id, for example
						// "#pagetype=13#peopleid=42#".
						aColonge.params = "#pagetype=13#peopleid="+ user.getUser().getId() +"#";
						// Swaps the "icon_48" substring for "icon_32", so ".../icon_48.png"
						// becomes ".../icon_32.png".
						aColonge.setUrl(TextUtils.replaceAll(user.getUser().getIconUrl(),"icon_48","icon_32"));
						aColonge.addItem(user.getName(),true ,0,null,null);
						
						screen.screen.addWidget(aColonge);
					}
				}
				
				// Moves the paging offset by ten per step. A pageStep of 1 from offset 0 gives 10,
				// which then shows the "<<" link.
				screen.screen.offsetX+=pageStep*10;

				if (screen.screen.offsetX>0) {
					// Link to the previous page
					Widget ptlp = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www", null, null);
					// With ten people the previous link lands in slot 812 and the blank in 811,
					// after the next link in 810.
					ptlp.setLayout(0,screen.row, baseIndex + people.size()+2);
					ptlp.setOffset(5041,0);
					screen.screen.addWidget(ptlp);
					
					// blank space
					LabelledTextItem aLabel = new LabelledTextItem(null,null, TextUtils.translate(" "),null, null, null);
					aLabel.setLayout(0,screen.row, baseIndex + people.size()+1);
					screen.screen.addWidget(aLabel);
				}
				
				// Only a full page of exactly ten entries offers a next link. Fewer entries is
				// treated as the last page.
				if (people.size()==10) {  
					// Link to the next page
					Widget ptln = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www", null, null);
					ptln.setLayout(0,screen.row, baseIndex + people.size());
					ptln.setOffset(5042,0);
					screen.screen.addWidget(ptln);
				}
			}
			MainCanvas.setShowSpinner(false);
		}
	}
}
