/*
 * Turns an asynchronous news-feed result into rows of a popup list, and supplies static string
 * helpers for number parsing, splitting on a separator, "#key=value#" lookup and XML escaping. The
 * five-argument constructor stores the popup, the header widget, a page offset and a compact flag,
 * and turns the spinner on. onResult runs under MainCanvas.lock and clears a fixed range of slots.
 * It then binds two rows for each recognised entry, adds paging links and turns the spinner off.
 * The params strings it assigns to items use the same "#key=value#" layout that extractValue
 * reads.
 */
package unnamed;

import java.util.Vector;

/**
 * Every field is set only by a constructor, so each instance serves one fixed popup, header, page
 * step and mode.
 */
public class NewsFeedHandler implements ResultListener
{
	/**
	 * Passed to every ItemListWidget row, and its command router goes back when the first page of
	 * the feed is empty.
	 */
	private MainCanvas mainActivity;
	/**
	 * Only its row value is read, to place the user title, image and input field in compact mode.
	 */
	private Widget header;
	/**
	 * The popup that onResult binds rows into; while it is null, onResult does nothing at all.
	 */
	private Popup itemList = null;
	/**
	 * Multiplied by 10 and added to the popup's offsetX each time a result arrives.
	 */
	private int pageOffset = 0;
	/**
	 * True means the result is a two-element vector (user info, then entries or an error) instead
	 * of a bare entry vector.
	 */
	private boolean compactMode = false;	
	// the translation table (TextUtils) under the name the feed texts use
	private static final TextUtils localization = null;
	
	/**
	 * Leaves itemList null, so onResult skips all work and never touches the spinner.
	 */
	public NewsFeedHandler()
	{
	}
	
	/**
	 * Reads a decimal or hexadecimal int, for example "0x1F" gives 31 and "42" gives 42; text that
	 * is not a number throws NumberFormatException from Integer.parseInt.
	 */
	public static int parseNumber(String value) 
	{
		if (value != null && value.length() > 0) 
		{
			// Only a lowercase "0x" at the very start selects base 16; trim is applied to the
			// digits after the prefix is removed.
			if (value.startsWith("0x")) 
			{
				return Integer.parseInt(value.substring(2).trim(), 16);
			} 
			else 
			{
				return Integer.parseInt(value.trim());
			}
		}
		// Null or empty input gives -1, which cannot be told apart from the text "-1".
		return -1;
	}
	
	/**
	 * Cuts input at each separator but keeps a doubled separator inside the chunk as literal text;
	 * input must not be null.
	 */
	public static Vector split(String input, String separator)
	{
		int pos = 0;
		Vector result = new Vector();
		
		while (pos < input.length())
		{
			int next_pos = input.indexOf(separator, pos);
	
			// skip doubled separators
			while (next_pos >= 0)
			{
				String nextChunk = input.substring(next_pos + separator.length());
				
				if (nextChunk.startsWith(separator))
				{
					// Jumps past both copies of a doubled separator and looks for the next one;
					// for "a,,b,c" with "," the first cut lands at index 4, giving the chunk
					// "a,,b".
					next_pos = input.indexOf(separator, next_pos + separator.length() + separator.length());
				}
				else
				{
					break;
				}
			}
	
			if (next_pos >= 0)
			{
				// A separator at index 0 yields an empty first chunk, for example ",a" gives ""
				// and "a".
				String line = input.substring(pos, next_pos);
				// Moving pos past the separator means the next search starts at the following
				// chunk.
				pos = next_pos + separator.length();
			   	result.addElement(line);
			}
			else
			{
				// A trailing separator leaves pos at the end, so "a," gives just "a" and no empty
				// last chunk.
				if (pos < input.length()) 
				{
					result.addElement(input.substring(pos));
				}
				break;
			}
		}
	
		// An empty input gives null, not an empty Vector, so callers must check for null.
		return (result.size() > 0) ? result : null;
	}

	/**
	 * Looks up the value of a key in a "#key=value#" string; any null or empty argument gives
	 * null.
	 */
	public static String extractValue(String mapStr, String param)
	{
		if (mapStr == null || param == null || mapStr.length() == 0 || param.length() == 0)
		{
			return null;
		}
		
		// Starting at -1 works because String.indexOf treats a negative start index as 0.
		int cur_pos = -1;
		while (cur_pos < mapStr.length())
		{
			// Both strings are lowercased, so key names match without regard to case; the index
			// found is then used on the original text.
			cur_pos = mapStr.toLowerCase().indexOf(param.toLowerCase(), cur_pos);
			if (cur_pos < 0)
			{
				return null;
			}
	
			if (mapStr.length() > cur_pos + param.length())
			{
				// The name matched but no '=' follows, so the search skips to the next '#' and
				// goes on from there.
				if (mapStr.charAt(cur_pos+param.length()) != '=')
				{
					cur_pos = mapStr.indexOf("#", cur_pos + 1);
					if (cur_pos < 0)
					{
						// No later '#' means no further key can start, so the lookup fails.
						return null;
					}
				}
				else
				{
					// For "#pagetype=12#placeid=5#" and "placeid", the match is at 13 and the '='
					// at 20, so the value starts at 21 and the closing '#' is at 22, giving "5".
					cur_pos += param.length() + 1;
					int end_pos = mapStr.indexOf("#", cur_pos);
	
			        // skip doubled '#' characters
					while (end_pos >= 0 && end_pos +1 < mapStr.length() && mapStr.charAt(end_pos + 1) == '#')
					{
						// A doubled "##" stays part of the value, so "a=x##y#" gives "x##y".
						if (end_pos + 2 < mapStr.length()) 
						{
							end_pos = mapStr.indexOf("#", end_pos + 2);
						} 
						else 
						{
							break;
						}
					}
	
					// If no closing '#' was found, end_pos is -1 and nothing is returned here; the
					// loop searches again from just past the '='.
					if (cur_pos <= end_pos)
					{
						String paramVal = mapStr.substring(cur_pos, end_pos);
						
						// An empty value such as "a=#" is reported as null, the same as a missing
						// key.
						if (paramVal != null && paramVal.length() == 0) 
						{
							return null;
						}
						
						return paramVal;
					}
				}
			}
			else
			{
				// The name ends the text: no value follows.
				return null;
			}
		}
    
		return null;
	}	
	
	/**
	 * Escapes the five XML special characters. CR, LF and TAB become numeric references, so '\n'
	 * turns into "&#10;" and survives attribute-value normalisation. The text must not be null.
	 */
	public static String escapeXml(String text) 
	{
		// Built in a StringBuffer, so the loop appends without creating a new String for each
		// character.
		StringBuffer escapedXml = new StringBuffer();
		for (int i = 0; i < text.length() ; i++) 
		{
			char c = text.charAt(i);

			switch (c) 
			{
				case '<': escapedXml.append("&lt;"); break;
				case '>': escapedXml.append("&gt;"); break;
				case '\'': escapedXml.append("&apos;"); break;
				case '"': escapedXml.append("&quot;"); break;
				case '&': escapedXml.append("&amp;"); break;
				case '\r':
				case '\n':
				case '\t':
					// Writes the character code in decimal, so a tab becomes "&#9;" and a carriage
					// return becomes "&#13;".
					escapedXml.append("&#" + (int) c + ";");    					
					break;				
					
				default: escapedXml.append(c); break;
			}
		}
    
		return escapedXml.toString();
	}	
	
	/**
	 * Turns the spinner on as soon as the handler exists. It is switched off only in onResult,
	 * and only while the popup is still open.
	 */
	public NewsFeedHandler(MainCanvas activity, Popup box, Widget header, int pageOffset, boolean compactMode)
	{
		this.mainActivity = activity;
		this.header = header;
		// The popup stored here is the only one onResult fills, and only while its state stays
		// above zero.
		this.itemList = box;
		this.pageOffset = pageOffset;
		this.compactMode = compactMode;
		MainCanvas.setShowSpinner(true);
	}
	
	// fills the list with the received news feed entries
	public void onResult(Object o) 
	{
		// Takes the lock shared through MainCanvas, so binding rows cannot interleave with other
		// code that holds the same lock.
		synchronized (MainCanvas.lock) 
		{
			// A positive state is the condition for drawing; otherwise the result is dropped and
			// the spinner is left as it is.
			if (itemList != null && itemList.getState() > 0) 
			{
				// ServiceException is tested before the general Exception branch, so it shows its
				// getMessage text, while other exceptions show toString, which includes the class
				// name.
				if (o instanceof ServiceException) 
				{
					MainCanvas.showAlert(((ServiceException) o).getMessage(), IconCache.getIconById(52), 0);
				} 
				else if (o instanceof Exception) 
				{
					MainCanvas.showAlert(((Exception)o).toString(), IconCache.getIconById(52), 0);
				} 
				else if (o instanceof Vector)
				{
					if (compactMode)
					{
						Vector users = (Vector)o;
						
						// A shorter vector binds nothing, but the spinner is still switched off
						// below.
						if (users.size() >= 2)
						{
							// Feed rows start at slot 20, because slots 18 and 19 hold the compact
							// header.
							int startIndex = 20;
							LabelledTextItem titleItem = null;
							ImageItem img = null;
							TextInputField filter = null;
							InviteInfo userData = null;
							
							// purging all the stuff that we had before 
							for(int i=-2;i<23;i++) 
							{
								itemList.panel.dispatchKey(itemList.displayTime, i + startIndex, false);
							}

							// retrieve user info
							if (users.elementAt(0) instanceof InviteInfo)
							{
								userData = (InviteInfo)users.elementAt(0);
								if (userData != null)
								{
									// display name
									if (userData.getName() != null)
									{
										titleItem = new LabelledTextItem(null,null,userData.getName(),"1",null,MainCanvas.secondaryBuffer);
										// The title goes into header row 19, the slot just
										// cleared.
										titleItem.setLayout(0, header.row, 19);

										// With neither profile nor location, the item carries the
										// e-mail as extra data; otherwise it carries a params
										// string with the user id.
										if (userData.getProfile() == null && userData.getLocation() == null)
										{
											titleItem.extra = userData.getEmail();
											titleItem.setOffset(5017, 1);
										}
										else 
										{
											// Uses the "#key=value#" layout, so
											// extractValue(params, "advid") would return the user
											// id.
											titleItem.params="#pagetype=54#advid="+userData.getUserId()+"#advsid="+(String) null+"#";											
											titleItem.setOffset(5069, 0);
										}		
										itemList.bindItem(titleItem);
									} 
									// image item
									else if (userData.getMedia() != null)
									{
										img = new ImageItem(null,null,false,"1",null,0,0,4,32);
										img.setLayout(0, header.row, 19);

										if (userData.getProfile() == null && userData.getLocation() == null)
										{
											img.extra = userData.getEmail();
											img.setOffset(5017, 1);
										}
										else 
										{
											img.params="#pagetype=54#advid="+userData.getUserId()+"#advsid="+(String) null+"#";											
											img.setOffset(5069, 0);
										}		
										
										// A link is set only when the media has a URL.
										if (userData.getMedia().getUrl() != null)
										{
											img.setLinkUrl(userData.getMedia().getUrl());	
										}
										itemList.bindItem(img);										
									}
									
									// Row 18 always gets an input field whenever user info exists,
									// even if neither a name nor media was present.
									filter = new TextInputField(null,null,3);
									filter.setLayout(0, header.row, 18);
									itemList.bindItem(filter);									
								}
							}							
							// A ServiceException in element 1 draws no entries and shows no alert.
							if (!((users.elementAt(1)) instanceof ServiceException))
							{
								if ((users.elementAt(1)) instanceof Exception)
								{
									MainCanvas.showAlert(((Exception)users.elementAt(1)).toString(), IconCache.getIconById(52), 0);
								}
								else if ((users.elementAt(1)) instanceof Vector)
								{
									Vector frds = (Vector)users.elementAt(1);
									int friends_amount = 0;
									
									// purging all the stuff that we had before 
									for(int i=0;i<23;i++) 
									{
										itemList.panel.dispatchKey(itemList.displayTime, i + startIndex, false);
									}
									
									for (int i=0; i<frds.size(); i++) 
									{
										// Each non-null element must be a MessageRecord, or the
										// cast throws ClassCastException.
										MessageRecord friend = (MessageRecord)frds.elementAt(i);
										if (friend == null)
										{
											continue;
										}
										String crudeFriend = friend.getTitle();
										// Titles ending in "PLACEME" are skipped and not counted;
										// titles matching no suffix below are also dropped without
										// counting.
										if (crudeFriend.endsWith("PLACEME"))
										{
											continue;
										}
										if (crudeFriend.endsWith("ADDED_PLACE"))
										{
											// Each recognised entry takes two slots, the widget
											// and then an input field, so startIndex advances by
											// two.
											friends_amount++;
											
											ItemListWidget feedNews = new 
												ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
											feedNews.setLayout(0, 0, startIndex++);
											feedNews.setMode(0);

											// set place id, if possible
											if (friend.getOwner() != null)
											{
												feedNews.setUrl(friend.getOwner().getIconUrl());
												// The place id goes into params in the "#key=value#"
												// layout that extractValue reads.
												feedNews.params="#pagetype=12#placeid="+friend.getOwner().getId()+"#";												
											}											
											
											if (friend.getOwner() != null)
											{
												feedNews.addItem(
													friend.getType().getName()+" "+localization.getText("|:common_added")+" "+
													friend.getOwner().getName()+" "+
													DatePartUtils.timeAgo(friend.getId())+
													" "+localization.getText("|:common_ago"),false,0,null,itemList);
											}
											
											feedNews.setOffset(5007, 0);										
											itemList.bindItem(feedNews);
											
											// The input field after each entry uses the next slot.
											filter = new TextInputField(null,new int[]{0,0},10);
											filter.setLayout(0, 0, startIndex++);
											filter.setFocused2(true);
											itemList.bindItem(filter);											
										}
										else if (crudeFriend.endsWith("EDITED_PLACE"))
										{
											friends_amount++;
											
											ItemListWidget feedNews = new 
												ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
											feedNews.setLayout(0, 0, startIndex++);
											feedNews.setMode(0);

											// set place id, if possible
											if (friend.getOwner() != null)
											{
												feedNews.setUrl(friend.getOwner().getIconUrl());
												feedNews.params="#pagetype=12#placeid="+friend.getOwner().getId()+"#";												
											}
											
											if (friend.getOwner() != null)
											{
												feedNews.addItem(
													friend.getType().getName()+" "+localization.getText("|:common_edited")+" "+
													friend.getOwner().getName()+" "+
													DatePartUtils.timeAgo(friend.getId())+
													" "+localization.getText("|:common_ago"),true,0,null,itemList);
											}
											
											feedNews.setOffset(5007, 0);										
											itemList.bindItem(feedNews);
											
											filter = new TextInputField(null,new int[]{0,0},10);
											filter.setLayout(0, 0, startIndex++);
											filter.setFocused2(true);
											itemList.bindItem(filter);											
										}
										else if (crudeFriend.endsWith("ADDED_COMMENT_PLACE"))
										{
											friends_amount++;
											
											ItemListWidget feedNews = new 
												ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
											feedNews.setLayout(0, 0, startIndex++);
											feedNews.setMode(0);

											// set place id, if possible
											if (friend.getOwner() != null)
											{
												feedNews.setUrl(friend.getOwner().getIconUrl());
												feedNews.params="#pagetype=12#placeid="+friend.getOwner().getId()+"#";												
											}
											
											if (friend.getOwner() != null)
											{
												feedNews.addItem(
													friend.getType().getName()+" "+localization.getText("|:news_commentedon")+" "+
													friend.getOwner().getName()+" "+
													DatePartUtils.timeAgo(friend.getId())+
													" "+localization.getText("|:common_ago"),true,0,null,itemList);
											}
											
											feedNews.setOffset(5007, 0);										
											itemList.bindItem(feedNews);
											
											filter = new TextInputField(null,new int[]{0,0},10);
											filter.setLayout(0, 0, startIndex++);
											filter.setFocused2(true);
											itemList.bindItem(filter);											
										}
										else if (crudeFriend.endsWith("ADDED_FRIEND"))
										{
											friends_amount++;
											
											ItemListWidget feedNews = new 
												ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
											feedNews.setLayout(0, 0, startIndex++);
											feedNews.setMode(0);
	
											// set people id, if possible
											if (friend.getOwner() != null)
											{
												feedNews.setUrl(friend.getOwner().getIconUrl());
												// Friend entries link to a person (pagetype 13),
												// while place entries use pagetype 12.
												feedNews.params="#pagetype=13#peopleid="+friend.getOwner().getId()+"#";												
											}
											
											if (friend.getOwner() != null)
											{
												feedNews.addItem(
													friend.getType().getName()+" "+localization.getText("|:common_added")+" "+
													friend.getOwner().getName()+" "+localization.getText("|:news_asfriend")+" "+
													DatePartUtils.timeAgo(friend.getId())+
													" "+localization.getText("|:common_ago"),true,0,null,itemList);
											}
											
											feedNews.setOffset(5007, 0);										
											itemList.bindItem(feedNews);
											
											filter = new TextInputField(null,new int[]{0,0},10);
											filter.setLayout(0, 0, startIndex++);
											filter.setFocused2(true);
											itemList.bindItem(filter);											
										}
										else if (crudeFriend.endsWith("ADDED_COMMENT_FRIEND"))
										{
											friends_amount++;
											
											ItemListWidget feedNews = new 
												ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
											feedNews.setLayout(0, 0, startIndex++);
											feedNews.setMode(0);
	
											// set people id, if possible
											if (friend.getOwner() != null)
											{
												feedNews.setUrl(friend.getOwner().getIconUrl());
												feedNews.params="#pagetype=13#peopleid="+friend.getOwner().getId()+"#";												
											}
											
											if (friend.getOwner() != null)
											{
												feedNews.addItem(
													friend.getType().getName()+" "+localization.getText("|:common_commented")+" "+
													friend.getOwner().getName()+" "+
													DatePartUtils.timeAgo(friend.getId())+
													" "+localization.getText("|:common_ago"),true,0,null,itemList);
											}
											
											feedNews.setOffset(5007, 0);										
											itemList.bindItem(feedNews);
											
											filter = new TextInputField(null,new int[]{0,0},10);
											filter.setLayout(0, 0, startIndex++);
											filter.setFocused2(true);
											itemList.bindItem(filter);											
										}
										else if (crudeFriend.endsWith("SET_STATUS"))
										{
											friends_amount++;
											
											ItemListWidget feedNews = new 
												ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
											feedNews.setLayout(0, 0, startIndex++);
											feedNews.setMode(0);
	
											// set people id, if possible
											if (friend.getType() != null)
											{
												feedNews.setUrl(friend.getType().getAvatarUrl());
												feedNews.params="#pagetype=13#peopleid="+friend.getType().getId()+"#";												
											}
											
											if (friend.getType() != null)
											{
												// The text after the action word comes from
												// getUrl().
												feedNews.addItem(
													friend.getType().getName()+" "+localization.getText("|:common_edited")+" "+
													friend.getUrl()+" "+
													DatePartUtils.timeAgo(friend.getId())+
													" "+localization.getText("|:common_ago"),true,0,null,itemList);
											}
											
											feedNews.setOffset(5007, 0);										
											itemList.bindItem(feedNews);
											
											filter = new TextInputField(null,new int[]{0,0},10);
											filter.setLayout(0, 0, startIndex++);
											filter.setFocused2(true);
											itemList.bindItem(filter);											
										}										
									}
									
									// offsetX adds to whatever the popup already holds; from 0
									// with pageOffset 1 it becomes 10, which makes the "<<" link
									// appear.
									itemList.offsetX += pageOffset*10;
									// previous page (<<)
									if (itemList.offsetX > 0)
									{
										LabelledTextItem param = new LabelledTextItem(null,null,localization.getText("<<"),"www",null,null);

										param.setLayout(0, 0, startIndex++);
										param.setOffset(5032, 0);
										itemList.bindItem(param);								
										
										// insert empty line
										param = new LabelledTextItem(null,null,localization.getText(" "),null,null,null);
										param.setLayout(0, 0, startIndex++);
										itemList.bindItem(param);											
									}
									// next page (>>)
									if (frds.size() == 10)
									{
										LabelledTextItem param = new LabelledTextItem(null,null,localization.getText(">>"),"www",null,null);
										// This is the last row, so startIndex is not advanced;
										// with 10 entries the rows run 20 to 39, then 40, 41 and
										// 42, within the 23 cleared slots.
										param.setLayout(0, 0, startIndex);
										param.setOffset(5033, 0);
										itemList.bindItem(param);								
									}											
									
									// An empty first page navigates back and alerts; an empty
									// later page stays open with its "<<" link.
									if (friends_amount == 0 && itemList.offsetX == 0)
									{
										// goBack runs before the alert is shown.
										mainActivity.commandRouter.goBack();
										MainCanvas.showAlert(localization.getText("|:common_newsnull"), IconCache.getIconById(52), 0);
									}								
								}
							}
							
						}
					}
					else
					{
						// Outside compact mode, o itself is the entry list and there is no header.
						Vector frds = (Vector)o;
						int friends_amount = 0;
						int startIndex = 20;
						
						// purging all the stuff that we had before 
						for(int i=0;i<23;i++) 
						{
							// Clears slots 20 to 42, which is room for 10 entries of two rows each
							// plus three paging rows.
							itemList.panel.dispatchKey(itemList.displayTime, i + startIndex, false);
						}
						
						for (int i=0; i<frds.size(); i++) 
						{
							MessageRecord friend = (MessageRecord)frds.elementAt(i);
							if (friend == null)
							{
								continue;
							}
							// The same suffix rules apply as in compact mode: "PLACEME" and
							// unknown titles are skipped without counting.
							String crudeFriend = friend.getTitle();
							if (crudeFriend.endsWith("PLACEME"))
							{
								continue;
							}
							if (crudeFriend.endsWith("ADDED_PLACE"))
							{
								friends_amount++;
								
								ItemListWidget feedNews = new 
									ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
								feedNews.setLayout(0, 0, startIndex++);
								feedNews.setMode(0);

								// set place id, if possible
								if (friend.getOwner() != null)
								{
									feedNews.setUrl(friend.getOwner().getIconUrl());
									feedNews.params="#pagetype=12#placeid="+friend.getOwner().getId()+"#";												
								}
								
								if (friend.getOwner() != null)
								{
									feedNews.addItem(
										friend.getType().getName()+" "+localization.getText("|:common_added")+" "+
										friend.getOwner().getName()+" "+
										DatePartUtils.timeAgo(friend.getId())+
										" "+localization.getText("|:common_ago"),false,0,null,itemList);
								}
								
								feedNews.setOffset(5007, 0);										
								itemList.bindItem(feedNews);
								
								TextInputField filter = new TextInputField(null,new int[]{0,0},10);
								filter.setLayout(0, 0, startIndex++);
								filter.setFocused2(true);
								itemList.bindItem(filter);											
							}
							else if (crudeFriend.endsWith("EDITED_PLACE"))
							{
								friends_amount++;
								
								ItemListWidget feedNews = new 
									ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
								feedNews.setLayout(0, 0, startIndex++);
								feedNews.setMode(0);

								// set place id, if possible
								if (friend.getOwner() != null)
								{
									feedNews.setUrl(friend.getOwner().getIconUrl());
									feedNews.params="#pagetype=12#placeid="+friend.getOwner().getId()+"#";												
								}
								
								if (friend.getOwner() != null)
								{
									feedNews.addItem(
										friend.getType().getName()+" "+localization.getText("|:common_edited")+" "+
										friend.getOwner().getName()+" "+
										DatePartUtils.timeAgo(friend.getId())+
										" "+localization.getText("|:common_ago"),true,0,null,itemList);
								}
								
								feedNews.setOffset(5007, 0);										
								itemList.bindItem(feedNews);
								
								TextInputField filter = new TextInputField(null,new int[]{0,0},10);
								filter.setLayout(0, 0, startIndex++);
								filter.setFocused2(true);
								itemList.bindItem(filter);											
							}
							else if (crudeFriend.endsWith("ADDED_COMMENT_PLACE"))
							{
								friends_amount++;
								
								ItemListWidget feedNews = new 
									ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
								feedNews.setLayout(0, 0, startIndex++);
								feedNews.setMode(0);

								// set place id, if possible
								if (friend.getOwner() != null)
								{
									feedNews.setUrl(friend.getOwner().getIconUrl());
									feedNews.params="#pagetype=12#placeid="+friend.getOwner().getId()+"#";												
								}
								
								if (friend.getOwner() != null)
								{
									feedNews.addItem(
										friend.getType().getName()+" "+localization.getText("|:news_commentedon")+" "+
										friend.getOwner().getName()+" "+
										DatePartUtils.timeAgo(friend.getId())+
										" "+localization.getText("|:common_ago"),true,0,null,itemList);
								}
								
								feedNews.setOffset(5007, 0);										
								itemList.bindItem(feedNews);
								
								TextInputField filter = new TextInputField(null,new int[]{0,0},10);
								filter.setLayout(0, 0, startIndex++);
								filter.setFocused2(true);
								itemList.bindItem(filter);											
							}
							else if (crudeFriend.endsWith("ADDED_FRIEND"))
							{
								friends_amount++;
								
								ItemListWidget feedNews = new 
									ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
								feedNews.setLayout(0, 0, startIndex++);
								feedNews.setMode(0);

								// set people id, if possible
								if (friend.getOwner() != null)
								{
									feedNews.setUrl(friend.getOwner().getIconUrl());
									feedNews.params="#pagetype=13#peopleid="+friend.getOwner().getId()+"#";												
								}
								
								if (friend.getOwner() != null)
								{
									feedNews.addItem(
										friend.getType().getName()+" "+localization.getText("|:common_added")+" "+
										friend.getOwner().getName()+" "+localization.getText("|:news_asfriend")+" "+
										DatePartUtils.timeAgo(friend.getId())+
										" "+localization.getText("|:common_ago"),true,0,null,itemList);
								}
								
								feedNews.setOffset(5007, 0);										
								itemList.bindItem(feedNews);
								
								TextInputField filter = new TextInputField(null,new int[]{0,0},10);
								filter.setLayout(0, 0, startIndex++);
								filter.setFocused2(true);
								itemList.bindItem(filter);											
							}
							else if (crudeFriend.endsWith("ADDED_COMMENT_FRIEND"))
							{
								friends_amount++;
								
								ItemListWidget feedNews = new 
									ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
								feedNews.setLayout(0, 0, startIndex++);
								feedNews.setMode(0);

								// set people id, if possible
								if (friend.getOwner() != null)
								{
									feedNews.setUrl(friend.getOwner().getIconUrl());
									feedNews.params="#pagetype=13#peopleid="+friend.getOwner().getId()+"#";												
								}
								
								if (friend.getOwner() != null)
								{
									feedNews.addItem(
										friend.getType().getName()+" "+localization.getText("|:common_commented")+" "+
										friend.getOwner().getName()+" "+
										DatePartUtils.timeAgo(friend.getId())+
										" "+localization.getText("|:common_ago"),true,0,null,itemList);
								}
								
								feedNews.setOffset(5007, 0);										
								itemList.bindItem(feedNews);
								
								TextInputField filter = new TextInputField(null,new int[]{0,0},10);
								filter.setLayout(0, 0, startIndex++);
								filter.setFocused2(true);
								itemList.bindItem(filter);											
							}
							else if (crudeFriend.endsWith("SET_STATUS"))
							{
								friends_amount++;
								
								ItemListWidget feedNews = new 
									ItemListWidget(IconCache.getIconById(4848),null,0,mainActivity);
								feedNews.setLayout(0, 0, startIndex++);
								feedNews.setMode(0);

								// set people id, if possible
								if (friend.getType() != null)
								{
									// As in compact mode, status rows are built from getType() and
									// getUrl().
									feedNews.setUrl(friend.getType().getAvatarUrl());
									feedNews.params="#pagetype=13#peopleid="+friend.getType().getId()+"#";												
								}
								
								if (friend.getType() != null)
								{
									feedNews.addItem(
										friend.getType().getName()+" "+localization.getText("|:common_edited")+" "+
										friend.getUrl()+" "+
										DatePartUtils.timeAgo(friend.getId())+
										" "+localization.getText("|:common_ago"),true,0,null,itemList);
								}
								
								feedNews.setOffset(5007, 0);										
								itemList.bindItem(feedNews);
								
								TextInputField filter = new TextInputField(null,new int[]{0,0},10);
								filter.setLayout(0, 0, startIndex++);
								filter.setFocused2(true);
								itemList.bindItem(filter);											
							}
							
						}
						
						// offsetX accumulates by pageOffset times 10 here as well, and the result
						// decides whether "<<" is shown.
						itemList.offsetX += pageOffset*10;
						// previous page (<<)
						if (itemList.offsetX > 0)
						{
							LabelledTextItem param = new LabelledTextItem(null,null,localization.getText("<<"),"www",null,null);

							param.setLayout(0, 0, startIndex++);
							param.setOffset(5032, 0);
							itemList.bindItem(param);								
							
							// insert empty line
							param = new LabelledTextItem(null,null,localization.getText(" "),null,null,null);
							param.setLayout(0, 0, startIndex++);
							itemList.bindItem(param);											
						}
						// next page (>>)
						if (frds.size() == 10)
						{
							LabelledTextItem param = new LabelledTextItem(null,null,localization.getText(">>"),"www",null,null);
							param.setLayout(0, 0, startIndex);
							param.setOffset(5033, 0);
							itemList.bindItem(param);								
						}											
						
						// The same empty-first-page rule applies: go back, then alert.
						if (friends_amount == 0 && itemList.offsetX == 0)
						{
							mainActivity.commandRouter.goBack();
							MainCanvas.showAlert(localization.getText("|:common_newsnull"), IconCache.getIconById(52), 0);
						}
					}
				}
				// Runs after every result branch, errors included, as long as the popup was still
				// open.
				MainCanvas.setShowSpinner(false);				
			}
		}		
	}	
}
