/*
 * Fetches an ad display record and a page of events in one batched XML-RPC call, then turns the
 * XML reply into model objects for a ResultListener. The constructor only stores the query. run()
 * builds a two-request <requests> document, posts it through XmlRpcClient.post, and walks the
 * reply by child index: the first reply child answers the ad request and the second the events
 * request. The result is a two-element Vector, a ServiceException when the reply is null, or
 * whatever Throwable was raised on the way. It reaches the listener only if the
 * RequestDispatcher's removeRequest accepts this task's kind.
 */
package unnamed;

import java.util.Vector;

/**
 * Fields are set once in the constructor and only read by run().
 */
public final class EventListTask extends AbstractRpcTask
{
	/**
	 * Sent as the getEvents userid param.
	 */
	private long userId;
	/**
	 * Page size and start index, sent as the num and offset int params; for example 20 and 40 give
	 * <int>20</int> and <int>40</int>.
	 */
	private int maxResults;
	private int offset;
	/**
	 * Written as the text TRUE or FALSE inside the usereventsonly boolean param.
	 */
	private boolean userEventsOnly;
	/**
	 * Supplies the ad request's ID field through getPlaceId and its SESSION_ID field through
	 * getPlaceName.
	 */
	private PlaceInfo3 session;
	/**
	 * Consulted only after the result is built; its removeRequest answer decides whether the
	 * listener is called.
	 */
	private RequestDispatcher cancelToken;

	/**
	 * kind and listener go to AbstractRpcTask, and run() reads them back through getKind and
	 * getListener.
	 */
	public EventListTask(long userId, int maxResults, int offset, boolean userEventsOnly, PlaceInfo3 session, RequestDispatcher cancelToken, int kind, ResultListener listener)
	{
		super(kind, listener);

		this.userId = userId;
		this.maxResults = maxResults;
		this.offset = offset;
		this.userEventsOnly = userEventsOnly;
		this.session = session;
		this.cancelToken = cancelToken;
	}

	public final void run()
	{
		Object result = null;

		try
		{
			new XmlRpcClient();
			long userId = this.userId;
			int maxResults = this.maxResults;
			int offset = this.offset;
			boolean userEventsOnly = this.userEventsOnly;
			PlaceInfo3 session = this.session;
			String eventsOnlyFlag = userEventsOnly?"TRUE":"FALSE";
			StringBuffer xml = new StringBuffer();
			// The order of the two request elements fixes which reply child is parsed for each.
			// Reordering them means swapping every root.child(0) and root.child(1) read below.
			xml.append("<?xml version=\'1.0\' ?>");
			xml.append("<requests>");
			xml.append("<request service=\'com:zalrano:service:ad:AdvertisementService\' method=\'getAdDisplayInfoByRequest\' version=\'1.1.0\'>");
			xml.append("<param name=\'req\'>");
			xml.append("<struct type=\'com:zalrano:service:ad:AdInfoRequest\'>");
			xml.append(new StringBuffer().append("<field name=\'ID\'><long>").append(session.getPlaceId()).append("</long></field>").toString());
			xml.append(new StringBuffer().append("<field name=\'SESSION_ID\'><string>").append(session.getPlaceName()).append("</string></field>").toString());
			xml.append("</struct>");
			xml.append("</param>");
			xml.append("</request>");
			xml.append("<request service=\'com:zalrano:service:event:EventService\' method=\'getEvents\' version=\'1.1.0\'>");
			xml.append(new StringBuffer().append("<param name=\'userid\'><long>").append(userId).append("</long></param>").toString());
			xml.append(new StringBuffer().append("<param name=\'num\'><int>").append(maxResults).append("</int></param>").toString());
			xml.append(new StringBuffer().append("<param name=\'offset\'><int>").append(offset).append("</int></param>").toString());
			xml.append(new StringBuffer().append("<param name=\'usereventsonly\'><boolean>").append(eventsOnlyFlag).append("</boolean></param>").toString());
			xml.append("</request>");
			xml.append("</requests>");
			// A null reply is not parsed; it is reported as a ServiceException result instead.
			XmlResponse reply = XmlRpcClient.post(xml.toString());
			Object response;
			if(reply == null)
			{
				response = new ServiceException("remote xml rpc communication error");
			}
			else
			{
				XmlNode root = reply.getRoot();
				// first element: the ad display info, second: the event list
				Vector results = new Vector(2);
				Object adResult;
				String adStatus;
				// Each reply starts with its status text at child(0).child(0). Any text other than
				// SUCCESS becomes the message of a ServiceException in the vector's first slot.
				if((adStatus = root.child(0).child(0).child(0).text(0)).equals("SUCCESS"))
				{
					// SUCCESS with no second child means there is no ad payload, so the plain
					// string SUCCESS fills the first slot instead of an InviteInfo.
					if(root.child(0).child(0).childCount() > 1)
					{
						InviteInfo info = new InviteInfo();

						// Each child of the payload struct is one named field, matched on its tag
						// name; a field whose name matches no branch is passed over.
						for(int fieldIndex = 0; fieldIndex < root.child(0).child(0).child(1).child(0).childCount(); ++fieldIndex)
						{
							String fieldName;

							// Guarded fields need a child, a grandchild and non-null text; if any
							// is missing the setter is simply not called.
							if((fieldName = root.child(0).child(0).child(1).child(0).child(fieldIndex).tagName(0)).equals("ID") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								// Long.parseLong throws NumberFormatException on non-numeric text,
								// which abandons the whole parse and lands in the catch below.
								info.setUserId(Long.parseLong(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0)));
							}

							if(fieldName.equals("LOCATION"))
							{
								// Coordinates are matched by tag name, so their order in the reply
								// does not matter; an absent coordinate leaves that setter
								// uncalled.
								GeoLocation location = new GeoLocation();

								for(int coordIndex = 0; coordIndex < root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount(); coordIndex++)
								{
									String coordName;

									if((coordName = root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(coordIndex).tagName(0)).equals("LATITUDE"))
									{
										// Coordinates have no null or count guard, so missing or
										// non-numeric text throws and fails the whole run.
										location.setLatitude(Double.parseDouble(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(coordIndex).child(0).text(0)));
									}

									if(coordName.equals("LONGITUDE"))
									{
										location.setLongitude(Double.parseDouble(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(coordIndex).child(0).text(0)));
									}

									if(coordName.equals("FROM_ZALRANO"))
									{
										// FROM_ZALRANO counts as true only for the exact text TRUE.
										// Any other text, or null, reads as false.
										location.setFromServer("TRUE".equals(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(coordIndex).child(0).text(0)));
									}
								}

								info.setProfile(location);
							}

							if(fieldName.equals("TITLE") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								// TITLE, DESCRIPTION and URL are stored through setName, setPhone
								// and setEmail respectively.
								info.setName(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0));
							}

							if(fieldName.equals("DESCRIPTION") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								info.setPhone(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0));
							}

							if(fieldName.equals("URL") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								info.setEmail(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0));
							}

							if(fieldName.equals("URL_DISP") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0);
							}

							if(fieldName.equals("MOBILE_URL_DISP") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0);
							}

							if(fieldName.equals("PHONE"))
							{
								// The PHONE struct fills a PlaceInfo2: COUNTRY_CODE through
								// setName and PHONE_NUMBER through setId as a long.
								PlaceInfo2 place = new PlaceInfo2();

								for(int phoneIndex = 0; phoneIndex < root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount(); phoneIndex++)
								{
									String phoneField;

									if((phoneField = root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).tagName(0)).equals("COUNTRY_CODE") && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).text(0) != null)
									{
										// COUNTRY_CODE takes the text of its own node, one level
										// above where PHONE_NUMBER reads its value.
										place.setName(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).text(0));
									}

									if(phoneField.equals("PHONE_NUMBER") && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).child(0).text(0) != null)
									{
										place.setId(Long.parseLong(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(phoneIndex).child(0).text(0)));
									}
								}

								info.setLocation(place);
							}

							if(fieldName.equals("DISTANCE") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								Long.parseLong(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0));
							}

							if(fieldName.equals("ALT_TEXT") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0) != null)
							{
								root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).text(0);
							}

							if(fieldName.equals("URL_TARGET") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).text(0) != null)
							{
								root.child(0).child(0).child(1).child(0).child(fieldIndex).text(0);
							}

							if(fieldName.equals("MEDIA") && root.child(0).child(0).child(1).child(0).child(fieldIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).childCount() > 0)
							{
								StringHolder media = new StringHolder();

								// Only the first entry inside MEDIA's value is walked, one level
								// deeper than other fields; its URL member becomes the
								// StringHolder's value.
								for(int mediaIndex = 0; mediaIndex < root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).childCount(); mediaIndex++)
								{
									String mediaField;

									if((mediaField = root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).tagName(0)).equals("ID") && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).text(0) != null)
									{
										Long.parseLong(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).text(0));
									}

									if(mediaField.equals("SIZE"))
									{
										new ImageSize();

										for(int sizeIndex = 0; sizeIndex < root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).childCount(); sizeIndex++)
										{
											String sizeField;

											if((sizeField = root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).child(sizeIndex).tagName(0)).equals("HEIGHT"))
											{
												root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).child(sizeIndex).child(0).value(0);
											}

											if(sizeField.equals("WIDTH"))
											{
												root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).child(sizeIndex).child(0).value(0);
											}
										}
									}

									if(mediaField.equals("URL") && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).text(0) != null)
									{
										media.setValue(root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).text(0));
									}

									if(mediaField.equals("MIME_TYPE") && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).childCount() > 0 && root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).text(0) != null)
									{
										root.child(0).child(0).child(1).child(0).child(fieldIndex).child(0).child(0).child(mediaIndex).child(0).text(0);
									}
								}

								info.setMedia(media);
							}
						}

						adResult = info;
					}
					else
					{
						adResult = "SUCCESS";
					}
				}
				else
				{
					adResult = new ServiceException(adStatus);
				}

				results.addElement(adResult);
				Object eventsResult;
				String eventsStatus;
				// The events reply uses a status-first layout: child 0 holds the status, child 1
				// the count, and child 2 the list.
				if((eventsStatus = root.child(1).child(0).child(0).text(0)).equals("SUCCESS"))
				{
					Vector events = new Vector(1);
					int eventCount;
					// The count gates the list. A count of "0" yields an empty Vector without
					// touching child 2, while a positive count walks however many list children
					// are actually present.
					if((eventCount = Integer.parseInt(root.child(1).child(0).child(1).child(0).text(0))) > 0)
					{
						for(int eventIndex = 0; eventIndex < root.child(1).child(0).child(2).child(0).childCount(); ++eventIndex)
						{
							// Each list child becomes one MessageRecord, which is added to the
							// vector even if none of its fields matched.
							MessageRecord event = new MessageRecord();

							for(int eventFieldIndex = 0; eventFieldIndex < root.child(1).child(0).child(2).child(0).child(eventIndex).childCount(); eventFieldIndex++)
							{
								String eventField;
								if((eventField = root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).tagName(0)).equals("ID"))
								{
									Long.parseLong(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).text(0));
								}

								if(eventField.equals("USER_SUMMARY"))
								{
									// USER_SUMMARY builds a UserProfile stored with setType. Only
									// STATUS checks for a value before reading; the other members
									// read their child text directly.
									UserProfile user = new UserProfile();

									for(int userFieldIndex = 0; userFieldIndex < root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).childCount(); userFieldIndex++)
									{
										String userField;
										if((userField = root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).tagName(0)).equals("USER_ID"))
										{
											// A non-numeric USER_ID throws here and fails the
											// whole run.
											user.setUserId(Long.parseLong(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).text(0)));
										}

										if(userField.equals("DISPLAY_NAME"))
										{
											user.setDisplayName(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).text(0));
										}

										if(userField.equals("STATUS") && root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).childCount() > 0 && root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).childCount() > 0 && root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).text(0) != null)
										{
											user.setStatus(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).text(0));
										}

										if(userField.equals("THUMBNAIL_URL"))
										{
											user.setThumbnailUrl(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).text(0));
										}

										if(userField.equals("CURRENT_LOCATION"))
										{
											TimedLocation currentLocation = new TimedLocation();

											// Of CURRENT_LOCATION's members, only LOCATION fills
											// the TimedLocation.
											for(int locationFieldIndex = 0; locationFieldIndex < root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).childCount(); locationFieldIndex++)
											{
												String locationField;
												locationField = root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).child(locationFieldIndex).tagName(0);
												locationField.equals("DATETIME");

												if(locationField.equals("LOCATION"))
												{
													// This LOCATION struct is read by position, not by
													// tag. Children 0, 1 and 2 must be latitude,
													// longitude and the TRUE/FALSE flag in that order;
													// otherwise the wrong values are parsed or a parse
													// exception fails the run.
													GeoLocation userLocation;
													(userLocation = new GeoLocation()).setLatitude(Double.parseDouble(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).child(locationFieldIndex).child(0).child(0).child(0).text(0)));
													userLocation.setLongitude(Double.parseDouble(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).child(locationFieldIndex).child(0).child(1).child(0).text(0)));
													// Calling equals on the text means a null flag
													// throws here, unlike the FROM_ZALRANO check in the
													// ad parser.
													userLocation.setFromServer(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(userFieldIndex).child(0).child(locationFieldIndex).child(0).child(2).child(0).text(0).equals("TRUE"));
													currentLocation.setLocation(userLocation);
												}
											}

											user.setCurrentLocation(currentLocation);
										}
									}

									event.setType(user);
								}

								if(eventField.equals("CREATION_DATETIME"))
								{
									// CREATION_DATETIME is parsed as a long and stored with setId.
									event.setId(Long.parseLong(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).text(0)));
								}

								// OPERATION's text is read from the field node itself, not from
								// its child, and is stored as the title.
								if(eventField.equals("OPERATION") && root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).childCount() > 0 && root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).text(0) != null)
								{
									event.setTitle(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).text(0));
								}

								// DESCRIPTION is stored with setUrl; its guard checks the child
								// counts but not that the text is non-null.
								if(eventField.equals("DESCRIPTION") && root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).childCount() > 0 && root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).childCount() > 0)
								{
									event.setUrl(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).text(0));
								}

								if(eventField.equals("TARGET_SUMMARY"))
								{
									// TARGET_SUMMARY fills a ChannelEntry that becomes the owner:
									// ID through setId, NAME through setName, and THUMBNAIL_URL
									// through setTitle.
									ChannelEntry target = new ChannelEntry();

									for(int targetFieldIndex = 0; targetFieldIndex < root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).childCount(); ++targetFieldIndex)
									{
										String targetField;
										if((targetField = root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(targetFieldIndex).tagName(0)).equals("ID"))
										{
											target.setId(Long.parseLong(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(targetFieldIndex).child(0).text(0)));
										}

										if(targetField.equals("NAME"))
										{
											target.setName(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(targetFieldIndex).child(0).text(0));
										}

										if(targetField.equals("THUMBNAIL_URL"))
										{
											target.setTitle(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(targetFieldIndex).child(0).text(0));
										}
									}

									event.setOwner(target);
								}

								if(eventField.equals("LOCATION"))
								{
									// The event's own LOCATION uses the same positional latitude,
									// longitude and flag layout as the user's current location.
									GeoLocation eventLocation;
									(eventLocation = new GeoLocation()).setLatitude(Double.parseDouble(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(0).child(0).text(0)));
									eventLocation.setLongitude(Double.parseDouble(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(1).child(0).text(0)));
									eventLocation.setFromServer(root.child(1).child(0).child(2).child(0).child(eventIndex).child(eventFieldIndex).child(0).child(2).child(0).text(0).equals("TRUE"));
								}
							}

							events.addElement(event);
						}
					}

					eventsResult = events;
				}
				else
				{
					eventsResult = new ServiceException(eventsStatus);
				}

				results.addElement(eventsResult);
				response = results;
			}

			result = response;
		} catch (Throwable error) {
			// Anything thrown while building, posting or parsing becomes the result itself, so the
			// listener may receive a Throwable instead of the vector.
			result = error;
		}

		// The listener is called only when removeRequest(kind) returns true; otherwise the
		// finished result is dropped.
		if(this.cancelToken.removeRequest(super.getKind()))
		{
			super.getListener().onResult(result);
		}
	}
}
