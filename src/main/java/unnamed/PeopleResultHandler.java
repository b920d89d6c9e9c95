/*
 * Builds one page of a people list inside a popup's panel from an asynchronous result. The
 * constructor picks an empty-list message mode from myId and shows the spinner; onResult, under
 * MainCanvas.lock, does nothing unless the popup is still open. A Vector result is read either as
 * a header plus a nested list (when isAdvert2Empty is set) or as a flat list of PlaceInfo. Items
 * go into the row of element at columns counted from myId: each person takes two columns, followed
 * by back and forward pager links. After building, a popup counter chosen by the row is advanced
 * by blockSize*10.
 */
package unnamed;

import java.util.Vector;

public final class PeopleResultHandler implements ResultListener
{  private MainCanvas app;
   private Widget element;
   private int myId = 0;
   private int blockSize = 0;
   private boolean isAdvert2Empty = false;
   private int listMode = 0;// selects which empty-list message is shown
   
   public PeopleResultHandler(MainCanvas a, Widget m, int c,int bS,boolean isAdvert2Empty)
   {  element = m;
      app = a;
      blockSize = bS;
      myId = c;
      this.isAdvert2Empty = isAdvert2Empty;
      // myId 600, 700 and 800 give modes 1, 2 and 3; any other id keeps mode 0, which picks the
      // friends text on an empty list.
      switch(myId) {
          case 600:
              listMode = 1;
              break;
          case 700:
              listMode = 2;
              break;
          case 800:
              listMode = 3;
              break;
      }
      // Shown unconditionally; onResult hides it only when the popup is still open.
      MainCanvas.setShowSpinner( true);
   }

   public final void onResult(Object resp) {
   	  synchronized(MainCanvas.lock) {
        // A state of zero or below means nothing is built, and since the spinner call sits inside
        // this block the spinner is left on.
        if(element!=null && element.screen!=null && element.screen.getState()>0) // check if we've been dismissed
        {   if(resp instanceof ServiceException) {
                // A ServiceException shows only its message; any other Exception shows its
                // toString.
                MainCanvas.showAlert(((ServiceException)resp).getMessage(), IconCache.getIconById(52), 0);
            }
            else if(resp instanceof Exception) {
                MainCanvas.showAlert(((Exception)resp).toString(), IconCache.getIconById(52), 0);
            }
            else if(resp instanceof Vector){
                if(isAdvert2Empty){
                	Vector v = (Vector)resp;
                   // The header form needs at least two elements, the header at index 0 and the
                   // list at index 1; a shorter Vector builds nothing.
                   if(v.size()>=2){
                    // MUST be removed before appending those below
                    PlaceInfo pi;
                    // Clears columns myId-2 to myId+22: the field at myId-2, the header at myId-1,
                    // ten people at myId to myId+19 and the pager links at myId+20 to myId+22, so
                    // a new page replaces the old one.
                    for(int x=-2; x<23; x++) {
                        element.screen.panel.removeItem(element.screen.displayTime, myId+x,false);
                    }
                    
                	// The header comes only from an InviteInfo; a name gives a text item, and
                	// without a name a media entry gives an image item instead.
                	if(v.elementAt(0) instanceof InviteInfo){
						InviteInfo p=(InviteInfo)v.elementAt(0);
                    	if(p!=null){
	                    	if(p.getName() != null){
								Widget m4 = new LabelledTextItem(null, null, p.getName(),"1", null,MainCanvas.secondaryBuffer);
	                    		m4.setLayout(0,element.row,myId-1);
	                    		// With a profile or location the header gets action 5069 and
	                    		// params carrying page type 54 and the user id; otherwise it gets
	                    		// action 5017 with the email kept in extra.
	                    		if(p.getProfile() != null || p.getLocation()!=null) {
	                    			
									m4.params="#pagetype=54#advid=" + p.getUserId() +"#advsid=" + (String)null + "#";
	                    			m4.setOffset(5069, 0);
	                    		}else{
	                    			m4.extra  = p.getEmail();
	                    			m4.setOffset(5017, 1);
	                    		}
	                    		element.screen.bindItem(m4);
	                    	} else if(p.getMedia() != null) {
								ImageItem m4=new ImageItem(null, null,false, "1", null, 0, 0,4,32);
		                        m4.setLayout(0,element.row,myId-1);
	                    		if(p.getProfile() != null || p.getLocation()!=null) {
	                    			
	                    			m4.params="#pagetype=54#advid=" + p.getUserId() +"#advsid=" + (String)null + "#";
	                    			m4.setOffset(5069, 0);
	                    		}else{
	                    			m4.extra  = p.getEmail();
	                    			m4.setOffset(5017, 1);
	                    		}
	                            if(p.getMedia().getUrl() != null){
	                            	m4.setLinkUrl(p.getMedia().getUrl());
	                            }
	                            element.screen.bindItem(m4);
	                    	}
							// The field after the header takes column myId-2, the slot just before
							// the header.
							TextInputField  button3 = new TextInputField(null, null, 3);
			                button3.setLayout(0, element.row, myId-2);
			                element.screen.bindItem(button3);
                    	}
                    }
                    
                   	// The nested element may itself be an error, which is alerted in place of the
                   	// list.
                   	if(v.elementAt(1) instanceof ServiceException) {
		                MainCanvas.showAlert(((ServiceException)v.elementAt(1)).getMessage(), IconCache.getIconById(52), 0);
		            } else if(v.elementAt(1) instanceof Exception) {
		                MainCanvas.showAlert(((Exception)v.elementAt(1)).toString(), IconCache.getIconById(52), 0);
		            } else if(v.elementAt(1) instanceof Vector){
		            	Vector v1 = (Vector)v.elementAt(1);
		            	// An empty list still continues to the pager code below, so a back link
		            	// can appear with no people.
		            	if(v1.size()==0) {
			                // Mode 0 shows the common_friendsnull text, mode 3 the
			                // common_activefnull text, and modes 1 and 2 fall to
			                // common_peoplenull.
			                switch(listMode)
			                {
			                    case 0:
			                        MainCanvas.showAlert(TextUtils.translate("|:common_friendsnull"), IconCache.getIconById(52), 0);
			                        break;
			                    case 3:
			                        MainCanvas.showAlert(TextUtils.translate("|:common_activefnull"), IconCache.getIconById(52), 0);
			                        break;
			                    default:
			                        MainCanvas.showAlert(TextUtils.translate("|:common_peoplenull"), IconCache.getIconById(52), 0);
			                        break;
			                }
			            }
		            
                    	for(int i=0; i<v1.size(); i++) {
			                // Each element is cast to PlaceInfo; one without a user is skipped but
			                // its two columns stay unused, since columns come from i.
			                pi = (PlaceInfo)v1.elementAt(i);
							if(pi.getUser() != null){
								ItemListWidget m = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
			                    // Person i sits at column myId+2i and its separator at myId+2i+1;
			                    // for myId 600 and i=3 these are 606 and 607.
			                    m.setLayout(0,element.row,myId+(i<<1));
			                    m.setMode(0);
			                    
			                    m.setUrl(pi.getUser().getUrl());
			                    
			                    m.addItem(pi.getUser().getName(), true, 0, null, null);

			                    if(pi.getUser().getLocation() != null) {
			                        // The second line shows getId() divided by 1000 in integer
			                        // arithmetic, so 2500 gives 2, followed by the km-away text
			                        // and how long ago the location time was.
			                        m.addItem(((int)pi.getId()/1000)+" "+ TextUtils.translate("|:common_kmaway") +
			                                   "  " + TimeFormat.timeAgo(pi.getUser().getLocation().getTime()) + " " +
			                                   TextUtils.translate("|:common_ago"), true, 0, null, null);
			                        
			                    }
			                    // Selecting the item carries page type 13 and the user id through
			                    // params, with action 5008.
			                    m.params = "#pagetype=13#peopleid=" + pi.getUser().getUserId() + "#";
			                    m.setOffset(5008, 0);
			                    element.screen.bindItem(m);
			                    
			                    //Line
			                    TextInputField  button3 = new TextInputField(null, new int[]{0,0}, 10);
			                    button3.setLayout(0,element.row,myId+(i<<1)+1);
			                    button3.setFocused2(true);
			                    element.screen.bindItem(button3);
			                }
			            }
                    
                    System.out.println("People father = " + element.row);
                    // The row picks which popup counter moves: rows 0 and 100 share offsetX, 101
                    // uses offsetY, 102 pageIndex and 103 totalCount; any other row moves none.
                    // With blockSize 2 the counter grows by 20.
                    switch(element.row) {
                    	case 0:
                    		element.screen.offsetX += blockSize*10;
                    	break;
	                    case 100:
	                    	element.screen.offsetX += blockSize*10;
	                        break;
	                    case 101:
	                    	element.screen.offsetY += blockSize*10;
	                        break;
	                    case 102:
	                        element.screen.pageIndex += blockSize*10;
	                        break;
	                    case 103:
	                        element.screen.totalCount += blockSize*10;
	                        break;
	                }

	                // && binds tighter than ||, so each row is tested only against its own
	                // counter; a back link appears when that counter is above zero after the step
	                // above.
	                if((element.row == 0 || element.row == 100) && element.screen.offsetX>0
	                   || (element.row == 101 && element.screen.offsetY>0)
		               || (element.row == 102 && element.screen.pageIndex>0)
		               || (element.row == 103 && element.screen.totalCount>0))
	                {
	                    Widget m4 = new LabelledTextItem(null, null, TextUtils.translate("<<"),"www", null,null);
	                    // For n list entries the back link goes to column myId+2n+2 and a blank
	                    // spacer to myId+2n+1; with n=10 and myId 600 that is 622 and 621, the
	                    // last columns cleared above.
	                    m4.setLayout(0,element.row,myId+(v1.size()<<1)+2);
	                    m4.setOffset(5006, 0);
	                    element.screen.bindItem(m4);
	                    m4 = new LabelledTextItem(null, null, TextUtils.translate(" "),null, null,null);
	                    m4.setLayout(0,element.row,myId+(v1.size()<<1)+1);
	                    element.screen.bindItem(m4);                              
	                }
                
	                // Exactly ten entries is taken to mean another page may follow; the forward
	                // link sits at myId+2n, which is myId+20 for a full page.
	                if(v1.size()==10) {
	                    Widget m4=new LabelledTextItem(null, null, TextUtils.translate(">>"),"www", null,null);
	                    m4.setLayout(0,element.row,myId+(v1.size()<<1));
	                    m4.setOffset(5005, 0);
	                    element.screen.bindItem(m4);
	                }
                	
                	element.screen.dismissed = true;
                }
					}
				}
                
                else{	//For searching people by name
	                // This form treats the whole result as the list of PlaceInfo, with no header;
	                // an empty list alerts by the same mode choice and building still goes on to
	                // the pager.
	                Vector v = (Vector)resp;
	                if(v.size()==0) {
		                switch(listMode)
		                {
		                    case 0:
		                        MainCanvas.showAlert(TextUtils.translate("|:common_friendsnull"), IconCache.getIconById(52), 0);
		                        break;
		                    case 3:
		                        MainCanvas.showAlert(TextUtils.translate("|:common_activefnull"), IconCache.getIconById(52), 0);
		                        break;
		                    default:
		                        MainCanvas.showAlert(TextUtils.translate("|:common_peoplenull"), IconCache.getIconById(52), 0);
		                        break;
		                }
		            }
	    	    
		            // MUST be removed before appending those below
		            PlaceInfo pi;
		            // Clears columns myId to myId+22, the people and pager columns; the header
		            // columns below myId are left alone here.
		            for(int x=0; x<23; x++) 
		            {  boolean delElement = element.screen.panel.removeItem(element.screen.displayTime, myId+x, false);
		               System.out.println(delElement+" delElement :" + (myId+x));
		               
		            }
		    	
		            for(int i=0; i<v.size(); i++) 
		            {   pi = (PlaceInfo)v.elementAt(i);
						// As in the header form, an entry without a user leaves its pair of
						// columns empty.
						if(pi.getUser() != null){
							
							ItemListWidget m = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);
		                    m.setLayout(0,element.row,myId+(i<<1));
		                    m.setMode(0);
		                    
		                    m.setUrl(pi.getUser().getUrl());
		                    
		                    m.addItem(pi.getUser().getName(), true, 0, null, null);
		                    
		                    if(pi.getUser().getLocation() != null)
		                    {   m.addItem(((int)pi.getId()/1000)+" "+ TextUtils.translate("|:common_kmaway") +
		                                   "  " + TimeFormat.timeAgo(pi.getUser().getLocation().getTime()) + " " +
		                                   TextUtils.translate("|:common_ago"), true, 0, null, null);
		                        
		                    }
		                    m.params = "#pagetype=13#peopleid=" + pi.getUser().getUserId() + "#";
		                    
		                    m.setOffset(5008, 0);
		                    element.screen.bindItem(m);
		                    
		                    //Line
		                    TextInputField  button3 = new TextInputField(null, new int[]{0,0}, 10);
		                    button3.setLayout(0,element.row,myId+(i<<1)+1);
		                    button3.setFocused2(true);
		                    element.screen.bindItem(button3);
						}
		             }
		    
		        System.out.println("People father = = " + element.row);
		        // Same counter step as in the header form; rows outside 0 and 100 to 103 advance
		        // nothing.
		        switch(element.row) 
		        {
		            case 0:
		                element.screen.offsetX += blockSize*10;
		                break;
		            case 100:
		                element.screen.offsetX += blockSize*10;
		                break;
		            case 101:
		                element.screen.offsetY += blockSize*10;
		                break;
		            case 102:
		                element.screen.pageIndex += blockSize*10;
		                break;
		            case 103:
		                element.screen.totalCount += blockSize*10;
		                break;
		            }
		    
		            if((element.row == 0 || element.row == 100) && element.screen.offsetX>0
		               || (element.row == 101 && element.screen.offsetY>0)
		               || (element.row == 102 && element.screen.pageIndex>0)
		               || (element.row == 103 && element.screen.totalCount>0))
		            {
		                Widget m4 = new LabelledTextItem(null, null, TextUtils.translate("<<"),"www", null,null);
		                // Placed at myId+2n+2 and myId+2n+1, where n counts all results, including
		                // those skipped for having no user.
		                m4.setLayout(0,element.row,myId+(v.size()<<1)+2);
		                m4.setOffset(5006, 0);
		                element.screen.bindItem(m4);
		                m4 = new LabelledTextItem(null, null, TextUtils.translate(" "),null, null,null);
		                m4.setLayout(0,element.row,myId+(v.size()<<1)+1);
		                element.screen.bindItem(m4);
		            }
		    
		            // Counts all results, not only those shown, when deciding whether a forward
		            // link is offered.
		            if(v.size()==10)
		            {
		                Widget m4 = new LabelledTextItem(null, null, TextUtils.translate(">>"),"www", null,null);
		                m4.setLayout(0,element.row,myId+(v.size()<<1));
		                m4.setOffset(5005, 0);
		                element.screen.bindItem(m4);
		            }
		    
		            element.screen.dismissed = true;
		         
           } // message type
        }// if successful
        
        // Reached only while the popup is still open, after either form or an error alert.
        MainCanvas.setShowSpinner(false);
      }    
   }
   }
}
