/*
 * Turns the reply to a friend-request query into rows on the current screen. The constructor turns
 * the spinner on. onResult holds MainCanvas.lock and acts only when the view has a screen with at
 * least one widget. It shows an alert for any Exception and otherwise reads a Vector: with
 * listMode false the Vector is the request list itself, and with it true element 0 is an optional
 * InviteInfo header and element 1 the list. Each request becomes a pair of widgets in slots 600+2k
 * and 600+2k+1.
 */
package unnamed;

import java.util.Vector;

public final class FriendRequestHandler implements ResultListener {
	private boolean listMode=false;
	private Widget view;
	private MainCanvas app;
	
	/**
	 * Keeps the view whose screen receives the rows, and turns the spinner on until onResult
	 * clears it.
	 */
	public FriendRequestHandler(MainCanvas canvas,Widget v,int index,boolean x) {
		view=v;
		app=canvas;
		listMode=x;
		MainCanvas.setShowSpinner(true);
		return;
	}
	
	public final void onResult(Object result) {
		// Holds the shared canvas lock so the screen's widgets are not changed while other code
		// holding the same lock runs.
		synchronized (MainCanvas.lock) {
			if (view!=null) {
				if (view.screen!=null) {
					if (view.screen.count()>0) {
						if (result instanceof ServiceException) {
							MainCanvas.showAlert(((ServiceException)(result)).getMessage(),IconCache.getIconById(52),0);
						} else if (result instanceof Exception) {
							MainCanvas.showAlert(result.toString(),IconCache.getIconById(52),0);
						} else if (result instanceof Vector) {
							if (!listMode) {
								Vector v=(Vector)result;
								// An empty list gets its own alert and clears the spinner here,
								// because the early return skips the clearing at the end.
								if (v.size()==0) {
									MainCanvas.showAlert(TextUtils.translate("|:message_nofriendreq"),IconCache.getIconById(52),0);
									MainCanvas.setShowSpinner(false);
									return;
								}
								// Sends key ids 600 through 622 to the panel before rows are added
								// in that same slot range.
								for (int i=0;i<23;i++) {
									view.screen.panel.dispatchKey(view.screen.displayTime,i+600,false);
								}
								for (int k=0;k<v.size();k++) {
									UserIdEntry user=(UserIdEntry)(v.elementAt(k));
									ItemListWidget item=new ItemListWidget(IconCache.getIconById(4848),null,0,app);
									// Slot 600+2k: for k=3 the request row goes to 606 and its
									// input field to 607, so the pairs never overlap.
									item.setLayout(0,view.row,600+(k<<1));
									item.setMode(0);
									item.setUrl(user.getUser().getUrl());
									item.addItem(user.getUser().getName()+" ",true,0,null,null);
									item.addItem(TextUtils.translate("|:message_makefriend"),true,0,null,null);
									item.addItem(TimeFormat.timeAgo(user.getId())+(" ")+(TextUtils.translate("|:common_ago")),true,0,null,null);
									// Page parameters for opening the person: id 42 and name Ann
									// give "#pagetype=38#peopleid=42#peoplename=Ann#".
									item.params="#pagetype=38#peopleid="+user.getUser().getId()+("#peoplename=")+user.getUser().getName()+"#";
									item.setOffset(5052,0);
									view.screen.addWidget(item);
									TextInputField input=new TextInputField(null,new int[] {0,0},10);
									input.setLayout(0,view.row,600+(k<<1)+1);
									input.setFocused2(true);
									view.screen.addWidget(input);
								}
							} else {
								Vector v=(Vector)result;
								// A Vector with fewer than two elements renders nothing in list
								// mode but still reaches the spinner clearing below.
								if (v.size()>=2) {
									// Starting at -2 extends the range to 598..622, which covers
									// the header slots 599 and 598 used below.
									for (int i=-2;i<23;i++) {
										view.screen.panel.dispatchKey(view.screen.displayTime,i+600,false);
									}
									// For the header, a name gives a text row and otherwise media
									// gives an image row, both in slot 599. An input field goes to
									// slot 598 whenever the InviteInfo is non-null.
									if ((v.elementAt(0) instanceof InviteInfo)) {
										InviteInfo user=(InviteInfo)(v.elementAt(0));
										if (user!=null) {
											if (user.getName()!=null) {
												LabelledTextItem item2=new LabelledTextItem(null,null,user.getName(),("1"),null,MainCanvas.secondaryBuffer);
												item2.setLayout(0,view.row,599);
												// With a profile or location the row opens page 54,
												// and the null String concatenates as "null": user
												// id 7 gives "#pagetype=54#advid=7#advsid=null#".
												if (user.getProfile()!=null || user.getLocation()!=null) {
													item2.params=("#pagetype=54")+("#advid=")+user.getUserId()+("#advsid=")+((String)(null))+"#";
													item2.setOffset(5069,0);
												} else {
													item2.extra=user.getEmail();
													item2.setOffset(5017,1);
												}
												view.screen.addWidget(item2);
											} else if (user.getMedia()!=null) {
												ImageItem item2=new ImageItem(null,null,false,("1"),null,0,0,4,32);
												item2.setLayout(0,view.row,599);
												if (user.getProfile()!=null || user.getLocation()!=null) {
													item2.params=("#pagetype=54")+("#advid=")+user.getUserId()+("#advsid=")+((String)(null))+"#";
													item2.setOffset(5069,0);
												} else {
													item2.extra=user.getEmail();
													item2.setOffset(5017,1);
												}
												if (user.getMedia().getUrl()!=null) item2.setLinkUrl(user.getMedia().getUrl());
												view.screen.addWidget(item2);
											}
											TextInputField input=new TextInputField(null,null,3);
											input.setLayout(0,view.row,598);
											view.screen.addWidget(input);
										}
									}
									// Element 1 is the request list, or an exception in its place.
									Object object=v.elementAt(1);
									if (object instanceof ServiceException) {
										// service errors for the request list are not shown here
									} else if (object instanceof Exception) {
										MainCanvas.showAlert(((Exception)(object)).toString(),IconCache.getIconById(52),0);
									} else if (object instanceof Vector) {
										Vector vector=(Vector)object;
										if (vector.size()==0) {
											MainCanvas.showAlert(TextUtils.translate("|:message_nofriendreq"),IconCache.getIconById(52),0);
											MainCanvas.setShowSpinner(false);
											return;
										}
										for (int i=0;i<23;i++) {
											view.screen.panel.dispatchKey(view.screen.displayTime,i+600,false);
										}
										for (int k=0;k<vector.size();k++) {
											UserIdEntry user=(UserIdEntry)(vector.elementAt(k));
											ItemListWidget item=new ItemListWidget(IconCache.getIconById(4848),null,0,app);
											item.setLayout(0,view.row,600+(k<<1));
											item.setMode(0);
											item.setUrl(user.getUser().getUrl());
											item.addItem(user.getUser().getName()+" ",true,0,null,null);
											item.addItem(TextUtils.translate("|:message_makefriend"),true,0,null,null);
											item.addItem(TimeFormat.timeAgo(user.getId())+(" ")+(TextUtils.translate("|:common_ago")),true,0,null,null);
											item.params="#pagetype=38#peopleid="+user.getUser().getId()+("#peoplename=")+user.getUser().getName()+"#";
											item.setOffset(5052,0);
											view.screen.addWidget(item);
											TextInputField input=new TextInputField(null,new int[] {0,0},10);
											input.setLayout(0,view.row,600+(k<<1)+1);
											input.setFocused2(true);
											view.screen.addWidget(input);
										}
									}
								}
							}
						}
						// Reached by every path that passed the screen checks, including error
						// alerts, but not by the two empty-list returns.
						MainCanvas.setShowSpinner(false);
						return;
					}
				}
			}
		}
	}
}
