/*
 * Renders one page of messages onto a screen widget when a fetch completes. The constructor turns
 * the spinner on. onResult takes MainCanvas.lock and, for a screen that already has items, either
 * shows an alert for an exception or rebuilds the message rows. Each message gets a list item
 * followed by a separator, and previous and next links follow. In detail mode the result vector
 * holds invite data at index 0 and the message result at index 1; otherwise the result is the
 * message list itself.
 */
package unnamed;

import java.util.Vector;

public final class MessageResultHandler implements ResultListener
{
	private Widget screen;

	private MainCanvas app;

	/**
	 * After rendering, this is added to the screen's pageIndex in steps of 10, so 1 moves one page
	 * forward and -1 one page back.
	 */
	private int pageOffset = 0;

	private boolean withDetails = false;

	public MessageResultHandler(MainCanvas app,Widget screen, int pageOffset, boolean details)
	{
		super();

		this.screen = screen;
		this.app = app;
		this.pageOffset = pageOffset;
		this.withDetails = details;
		// The spinner is switched off by onResult once it has handled a result for a non-empty
		// screen.
		MainCanvas.setShowSpinner(true);
	}

	@SuppressWarnings("unchecked")
	public final void onResult(Object result)
	{
		// The screen's item list is edited while holding the shared MainCanvas.lock.
		synchronized (MainCanvas.lock)
		{
			// Results arriving for a screen with no items are ignored entirely.
			if (this.screen != null && this.screen.screen != null && this.screen.screen.count() > 0)
			{
				// A ServiceException is tested before the general Exception branch so that only
				// its message is shown, not its toString text.
				if (result instanceof ServiceException)
				{

					MainCanvas.showAlert(((ServiceException) result).getMessage(), IconCache.getIconById(52), 0);
				}
				else if (result instanceof Exception)
				{

					Exception e = (Exception) result;
					MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);
				}
				else if (result instanceof Vector)
				{
					// Message rows are numbered from 500, and each message uses two rows. With 3
					// messages, the rows are 500 to 505, the previous link and its blank are 506
					// and 507, and the next link is 508.
					int row = 500;
					if (withDetails)
					{
						Vector messageResult = (Vector) result;
						//invite info
						if(messageResult.size()>=2)
						{
							// Sends dispatchKey for ids 498 through 522, which covers the invite
							// rows 498 and 499 as well as the message rows.
							for (int i = -2; i < 23; i++)
							{
								this.screen.screen.panel.dispatchKey(this.screen.screen.displayTime, i + 500,false);
							}
							InviteInfo invite=null;
							// Invite rows are built only when element 0 really is an InviteInfo.
							if(messageResult.elementAt(0) instanceof InviteInfo)
							{
								invite=(InviteInfo)messageResult.elementAt(0);
							
							if(invite!=null)
							{
							if(invite.getName()!=null)
							{
							LabelledTextItem subject=new LabelledTextItem(null,null,invite.getName(),"1",null,MainCanvas.secondaryBuffer);

							// The invite subject sits on row 499 and the separator below it on row
							// 498, just ahead of the message rows that start at 500.
							subject.setLayout(0, this.screen.row, 499);
							// With a profile or a location, the item opens page type 54 for the
							// inviting user; otherwise it carries the invite e-mail as extra and
							// uses offset 5017.
							if(invite.getProfile()!=null||invite.getLocation()!=null)
							{									
								subject.params="#pagetype=54"
										+ "#advid="+invite.getUserId()
								                + "#advsid="+(String) null+"#";
								subject.setOffset(5069, 0);
								
								
							}else{
									subject.extra=invite.getEmail();
									subject.setOffset(5017, 1);
								}
								
								this.screen.screen.add(subject);

							}else{
								// Without a name, an image item is shown only if the invite has
								// media.
								if(invite.getMedia()!=null)
								{
									ImageItem media=new ImageItem(null,null,false,"1",null,0,0,4,32);
									media.setLayout(0, this.screen.row, 499);
									if(invite.getProfile()!=null||invite.getLocation()!=null)
									{	
										media.params="#pagetype=54"
												+ "#advid="+invite.getUserId()
										                + "#advsid="+(String) null+"#";
										media.setOffset(5069, 0);

										
									}else{
										media.extra=invite.getEmail();
										media.setOffset(5017, 1);
									}
									
									// The link URL is set only when the media value is non-null.
									if(invite.getMedia().getValue()!=null)
									{
										media.setLinkUrl(invite.getMedia().getValue());
										
									}
									this.screen.screen.add(media);
								}								
							}

							TextInputField line=null;
							line=new TextInputField(null,null,3);
							line.setLayout(0, this.screen.row, 498);
							
							this.screen.screen.add(line);
							}
							}
						}
						
						//message info
						Object item=messageResult.elementAt(1);
						if(item instanceof ServiceException)
						{
							// service errors of the message part show no alert
						}
						else if (item instanceof Exception)
						{
							Exception e = (Exception) item;
							MainCanvas.showAlert(e.toString(), IconCache.getIconById(52), 0);
						}
						else if(item instanceof Vector)
						
						{
						Vector messages = (Vector) item;
						// An empty page shows an alert, turns the spinner off and returns before
						// any rows are touched.
						if(messages.size()==0)
						{
							MainCanvas.showAlert(TextUtils.translate("|:common_messagenull"), IconCache.getIconById(52), 0);
							MainCanvas.setShowSpinner(false);
							return;
						}
						for (int i = 0; i < 23; i++)
						{
							this.screen.screen.panel.dispatchKey(this.screen.screen.displayTime, i + 500,false);
						}
						
						for (int i = 0; i < messages.size(); i++)
						{
							// Place fields carry the message data: name is the sender, rank the
							// date, address the subject, updated the uid and key the message id.
							Place entry = (Place) messages.elementAt(i);
		
							ItemListWidget litem = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);	
							litem.setLayout(0, this.screen.row, row++);
							litem.setMode(0);
							litem.setUrl(entry.getUrl());
		
						
							// The sender line reads as "from: name", followed by the relative age
							// from TimeFormat.timeAgo.
							String profileText = TextUtils.translate("|:message_from") +":"+ entry.getName()+"  "+TimeFormat.timeAgo(entry.getRank())+" "
									+ TextUtils.translate("|:common_ago");
							String messageText =TextUtils.translate("|:message_sub") +":"+ entry.getAddress();

							litem.addItem(profileText, true, 0, null, null);
							litem.addItem(messageText, true, 0, null, null);

							litem.params="#pagetype=36"
							+"#from="+entry.getName()
							+"#date="+entry.getRank()
							+"#subject="+entry.getAddress()
							+"#url="+entry.getUrl()
							+"#uid="+entry.getUpdated()
							+"#messageid="+entry.getKey()
							+"#";
				
							
							litem.setOffset(5053,0);
							
							this.screen.screen.add(litem);
		
							TextInputField lineMsg=null;
							// A separator field follows each message and takes the next row
							// number.
							lineMsg=new TextInputField(null,new int[] { 0, 0 },10);
	
							lineMsg.setLayout(0, this.screen.row, row++);
							lineMsg.setFocused2(true);
								
							this.screen.screen.add(lineMsg);
						}
						
						// pageIndex is updated before the previous-link test. A first page
						// (pageIndex 0) opened with pageOffset 1 becomes 10 and therefore gets a
						// previous link.
						this.screen.screen.pageIndex+= pageOffset*10;
										
						//previous link
						if(this.screen.screen.pageIndex>0)
						{		
						LabelledTextItem previousItem = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www",null,null);
						previousItem.setLayout(0, this.screen.row, row++);
						previousItem.setOffset(5050, 0);						
						this.screen.screen.add(previousItem);
						
						// A blank item fills the row after the previous link.
						previousItem = new LabelledTextItem(null, null, TextUtils.translate(" "), null,null,null);
						previousItem.setLayout(0, this.screen.row, row++);
										
						this.screen.screen.add(previousItem);
						}
						//next link
						if(messages.size()==10)
						{
						LabelledTextItem moretItem = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www",null,null);
						// The next link uses the current row without advancing it, because it is
						// the last row added.
						moretItem.setLayout(0, this.screen.row, row);
						moretItem.setOffset(5051, 0);						
						this.screen.screen.add(moretItem);
												
						}
						}
						
					}
					else{
						// Without details, the whole result is the message list, rendered the same
						// way as the message part of the detailed result.
						Vector messages = (Vector) result;
						if(messages.size()==0)
						{
							MainCanvas.showAlert(TextUtils.translate("|:common_messagenull"), IconCache.getIconById(52), 0);
							MainCanvas.setShowSpinner(false);
							return;
						}
						for (int i = 0; i < 23; i++)
						{
							this.screen.screen.panel.dispatchKey(this.screen.screen.displayTime, i + 500,false);
						}
						
						for (int i = 0; i < messages.size(); i++)
						{
							Place entry = (Place) messages.elementAt(i);
		
							ItemListWidget litem = new ItemListWidget(IconCache.getIconById(4848), null, 0, app);	
							litem.setLayout(0, this.screen.row, row++);
							litem.setMode(0);
							litem.setUrl(entry.getUrl());
		
						
							String profileText = TextUtils.translate("|:message_from") +":"+ entry.getName()+"  "+TimeFormat.timeAgo(entry.getRank())+" "
									+ TextUtils.translate("|:common_ago");
							String messageText =TextUtils.translate("|:message_sub") +":"+ entry.getAddress();

							litem.addItem(profileText, true, 0, null, null);
							litem.addItem(messageText, true, 0, null, null);

							litem.params="#pagetype=36"
							+"#from="+entry.getName()
							+"#date="+entry.getRank()
							+"#subject="+entry.getAddress()
							+"#url="+entry.getUrl()
							+"#uid="+entry.getUpdated()
							+"#messageid="+entry.getKey()
							+"#";
				
							
							litem.setOffset(5053,0);
							
							this.screen.screen.add(litem);
		
							TextInputField lineMsg=null;
							lineMsg=new TextInputField(null,new int[] { 0, 0 },10);
	
							lineMsg.setLayout(0, this.screen.row, row++);
							lineMsg.setFocused2(true);
								
							this.screen.screen.add(lineMsg);
						}
						
						this.screen.screen.pageIndex+= pageOffset*10;
										
						//previous link
						if(this.screen.screen.pageIndex>0)
						{		
						LabelledTextItem previousItem = new LabelledTextItem(null, null, TextUtils.translate("<<"), "www",null,null);
						previousItem.setLayout(0, this.screen.row, row++);
						previousItem.setOffset(5050, 0);						
						this.screen.screen.add(previousItem);
						
						previousItem = new LabelledTextItem(null, null, TextUtils.translate(" "), null,null,null);
						previousItem.setLayout(0, this.screen.row, row++);
										
						this.screen.screen.add(previousItem);
						}
						//next link
						if(messages.size()==10)
						{
						LabelledTextItem moretItem = new LabelledTextItem(null, null, TextUtils.translate(">>"), "www",null,null);
						moretItem.setLayout(0, this.screen.row, row);
						moretItem.setOffset(5051, 0);						
						this.screen.screen.add(moretItem);
												
						}
					}
				}

				// Reached after every handled result except an empty page, which turns the spinner
				// off itself before returning.
				MainCanvas.setShowSpinner(false);
			}
		}
	}
}
