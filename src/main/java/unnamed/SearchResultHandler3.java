/*
 * Turns an asynchronous search result into a page of user items inside a popup, under
 * MainCanvas.lock and only while the popup is still open. A non-empty list clears columns 20 to 42
 * of row 0, then adds each user and a separator at consecutive columns from 20, followed by back
 * and forward links. Every item's params carry the user's id, name and url plus text and subject
 * read from the popup's title. Afterwards the search item has its layout flag cleared and the
 * spinner is hidden.
 */
package unnamed;

import java.util.Vector;

public final class SearchResultHandler3 implements ResultListener
{  private MainCanvas app;
   private Popup screen = null;
   private int offset = 0;

   public SearchResultHandler3(MainCanvas a,Popup s, int x)
   {  app = a;
   	  screen = s;
      offset = x;
      MainCanvas.setShowSpinner( true);
   }

   public final void onResult(Object resp) {
   	  synchronized(MainCanvas.lock) {
        if(screen!=null && screen.getState()>0) // check if we've been dismissed
        {   
            if(resp instanceof ServiceException) {
                MainCanvas.showAlert(((ServiceException)resp).getMessage(), IconCache.getIconById(52), 0);
            }
            else if(resp instanceof Exception) {
                MainCanvas.showAlert(((Exception)resp).toString(), IconCache.getIconById(52), 0);
            }
            else if(resp instanceof Vector) {
                Vector v = (Vector)resp;
                //list of search results
                // MUST be removed before appending those below
                if(v.size() == 0) {
                    MainCanvas.showAlert(TextUtils.translate("|:message_searchnull"), IconCache.getIconById(52), 0);
                }
                else {
                    PlaceInfo pi;
                    // Columns come from a running counter, so entries without a user leave no gap;
                    // ten shown users fill 20 to 39, and the links then take 40 to 42, the last
                    // column cleared.
                    int line=20;
                    for(int i=0;i<23;i++){
                        screen.panel.removeItem(screen.displayTime, i+20, false);
                    }
                    for(int i=0; i<v.size(); i++) {
                        pi = (PlaceInfo)v.elementAt(i);
						if(pi.getUser() != null){

							ItemListWidget m = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
							m.setLayout(0,0,line++);
							m.setMode(0);
							
							m.setUrl(pi.getUser().getUrl());
							m.addItem(pi.getUser().getName(), true, 0, null, screen);
							
							if(pi.getUser().getLocation() != null) {
								m.addItem(((int)pi.getId()/1000)+" "+ TextUtils.translate("|:common_kmaway") +
								           " " + TimeFormat.timeAgo(pi.getUser().getLocation().getTime()) + " " +
								           TextUtils.translate("|:common_ago"), true, 0, null, screen);
								           
							}
							
							m.params = "#pagetype=35#peopleid=" + pi.getUser().getUserId() +
									   "#name=" +pi.getUser().getName() +
									   "#url=" +pi.getUser().getUrl() + "#";
									   
									   String str=null;
							
								// Each param is appended only when found and non-empty; params
								// already ends in #, so text=...# adds another field.
								str=TextUtils.findParam(screen.title, "text");
							if((str!=null) && (str.length()>0))
								m.params =  m.params + "text=" + str + "#";
							
									   
								str=TextUtils.findParam(screen.title, "subject");
							if((str!=null) && (str.length()>0))
								m.params =  m.params + "subject=" + str + "#";
							
							m.setOffset(5058, 0);
							screen.bindItem(m);
			
							
							//Line
							TextInputField button3 = new TextInputField(null, new int[]{0,0}, 10);
							button3.setLayout(0,0,line++);
							button3.setFocused2(true);
							screen.bindItem(button3);
						}
                    }

                    // offsetX advances by offset*10 before the test, so with offset 1 and a start
                    // of 0 it becomes 10 and the back link appears.
                    screen.offsetX += offset*10;
                    if(screen.offsetX>0)
                    {
                    	Widget m4 = new LabelledTextItem(null, null, TextUtils.translate("<<"),"www", null,null);
                        m4.setLayout(0,0,line++);
                        m4.setOffset(5059, 0);
                        screen.bindItem(m4);
                    	m4 = new LabelledTextItem(null, null, TextUtils.translate(" "),null, null,null);
                        m4.setLayout(0,0,line++);
                        screen.bindItem(m4);
                    }
                    // Ten results, counted before entries without a user are dropped, offer a
                    // forward link at the next free column.
                    if(v.size()==10)
                    {
                    	Widget m4 = new LabelledTextItem(null, null, TextUtils.translate(">>"),"www", null,null);
                        m4.setLayout(0,0,line);
                        m4.setOffset(5060, 0);
                        screen.bindItem(m4);
                    }
                }
                
            } // if successful
            
		    Popup s=screen;
			Widget w = s.panel.findItem("search");
			// Only an item of type ExpandableItem found under search has clearNeedsLayout(false)
			// called.
			if (w!=null && w instanceof ExpandableItem) {
				ExpandableItem sitem = (ExpandableItem)w;
				sitem.clearNeedsLayout(false);
			}
            
            // Reached only while the popup is open, so a dismissed popup leaves the spinner shown
            // by the constructor.
            MainCanvas.setShowSpinner(false);
        }    
      }      
   } // onResult()

} // class SearchResultHandler3
