/*
 * Runs one remote search: it builds a text query from the stored filter fields, sends it together
 * with an ad-info request as one XML batch through XmlRpcClient, and reads both replies by fixed
 * child positions in the response tree. The constructor only stores values, and run does all the
 * work. The listener gets one value. Normally that is a two-element Vector whose first element is
 * the ad outcome and whose second is the search outcome, and each element is parsed data, the
 * string SUCCESS or a ServiceException. If anything throws, the listener gets that Throwable
 * instead, and it is notified only when the dispatcher's removeRequest for this task's kind
 * returns true.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds the search parameters and session captured at construction. The kind and listener go to
 * AbstractRpcTask, and run reads them back through getKind and getListener.
 */
public final class RemoteSearchTask extends AbstractRpcTask
{
	private String entityType;
	private String placeType;
	private String categoryKind;
	private String propertyCategory;
	private String query;
	private double latitude;
	private double longitude;
	/**
	 * Kept as text and pasted as-is after the coordinates in the query, so the server reads
	 * whatever format the caller supplies.
	 */
	private String radius;
	/**
	 * Appended after the word sortedby at the very end of the query text.
	 */
	private String sortOrder;
	/**
	 * Sent as the int parameter num of the search request, next to offset.
	 */
	private int pageSize;
	private int offset;

	/**
	 * Supplies getPlaceId as the long ID and getPlaceName as the SESSION_ID string of the ad
	 * request.
	 */
	private PlaceInfo3 session;
	/**
	 * Consulted once, after the work is done, to decide whether the listener is told the result.
	 */
	private RequestDispatcher dispatcher;

	public RemoteSearchTask(String entityType,
		String placeType,
		String categoryKind,
		String propertyCategory,
		String query,
		double latitude,
		double longitude,
		String radius,
		String sortOrder,
		int pageSize,
		int offset,
		PlaceInfo3 session,
		RequestDispatcher dispatcher,
		int kind,
		ResultListener listener)
	{
		// Kind and listener are stored by the base class; the rest of the constructor only copies
		// arguments, so nothing is checked for null until run.
		super(kind, listener);

		this.entityType = entityType;
		this.placeType = placeType;
		this.categoryKind = categoryKind;
		this.propertyCategory = propertyCategory;
		this.query = query;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.sortOrder = sortOrder;
		this.pageSize = pageSize;
		this.offset = offset;
		this.session = session;
		this.dispatcher = dispatcher;
	}

	// escapes the characters that would break the surrounding xml element
	private static String escapeXml(String text)
	{
		// Replaces only ampersand and angle brackets, so the text can sit inside a string element;
		// for example a<b & c becomes a&lt;b &amp; c, while quotes pass through unchanged.
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '&')
				escaped.append("&amp;");
			else if (c == '<')
				escaped.append("&lt;");
			else if (c == '>')
				escaped.append("&gt;");
			else
				escaped.append(c);
		}
		return escaped.toString();
	}

	public final void run()
	{
		// Holds each reply's outcome in turn, then the two-element Vector, or the Throwable that
		// ended run.
		Object result = null;

		// Catching Throwable turns any failure into the result given to the listener. That
		// includes a null filter string, a missing child in a reply of unexpected shape, and a
		// number that fails to parse.
		try
		{
			new XmlRpcClient();

			// The fields are read into locals once; nothing later writes to the fields.
			String entityType = this.entityType;
			String placeType = this.placeType;
			String categoryKind = this.categoryKind;
			String propertyCategory = this.propertyCategory;
			String query = this.query;
			double latitude = this.latitude;
			double longitude = this.longitude;
			String radius = this.radius;
			String sortOrder = this.sortOrder;
			int pageSize = this.pageSize;
			int offset = this.offset;
			PlaceInfo3 session = this.session;

			// Each piece appended below begins with a space, so the pieces join without a
			// separator step.
			String typeFilter = "";

			// Entity / Place type
			if (entityType.equals(Visibility.all) && placeType.equals(FilterConstants.SCOPE_ALL))
			{
				// When entity and place are both all, only this clause is built and categoryKind
				// is ignored; with propertyCategory food it gives " places with (property
				// category=food),poi with (property category=food) ".
				typeFilter += " places with (property category=" + propertyCategory + "),poi with (property category=" + propertyCategory + ") ";
			}
			else
			{
				// An entity type of none adds nothing; any other value is appended verbatim.
				if (!entityType.equals(Visibility.none))
				{
					typeFilter += " " + entityType;
				}

				if (placeType.equals(FilterConstants.SCOPE_ALL))
				{
					typeFilter += " places with (property category=" + propertyCategory + "),poi with (property category=" + propertyCategory + ") ";
				}
				else if (!placeType.equals(FilterConstants.SCOPE_NONE))
				{
					typeFilter += " " + placeType;
				}
				// Only the userIdFilter and categoryFilter kinds add text, and both add the same
				// shape: the kind, the property category and a closing parenthesis. Any other kind
				// adds nothing.
				if (!categoryKind.equals(FilterKeys.noneValue))
				{
					if (categoryKind.equals(FilterKeys.userIdFilter))
					{
						typeFilter += " " + categoryKind + " " + propertyCategory + " )";
					}

					else if (categoryKind.equals(FilterKeys.categoryFilter))
					{
						typeFilter += " " + categoryKind + " " + propertyCategory + " )";
					}
				}
			}

			// Both branches below assign it, so it is never null when it reaches escapeXml.
			String queryText = null;

			// if query is specified, add the query
			if (query != null && !query.equals(""))
			{
				// For example, typeFilter " users", query cafe, latitude 1.5, longitude 2.0,
				// radius 5 and sortOrder distance give ` users containing "cafe" near 1.5 2.0 5
				// serverprovided sortedby distance`; the doubles print through Double.toString, so
				// 2.0 keeps its decimal.
				queryText = typeFilter + " containing \"" + query + "\" near " + latitude + " " + longitude + " " + radius + " serverprovided sortedby " + sortOrder;
			}
			else
			{
				queryText = typeFilter + " near " + latitude + " " + longitude + " " + radius + " serverprovided sortedby " + sortOrder;
			}

			// The ad request is written first and the search request second, and the parsing below
			// depends on it: reply child 0 is read as the ad answer and child 1 as the search
			// answer.
			StringBuffer body = new StringBuffer();

			body.append("<?xml version='1.0' ?>");

			body.append("<requests>");

			// get ad
			body.append("<request service='com:zalrano:service:ad:AdvertisementService' method='getAdDisplayInfoByRequest' version='1.1.0'>");
			body.append("<param name='req'>");
			body.append("<struct type='com:zalrano:service:ad:AdInfoRequest'>");
			body.append("<field name='ID'><long>" + session.getPlaceId() + "</long></field>");
			body.append("<field name='SESSION_ID'><string>" + session.getPlaceName() + "</string></field>");
			body.append("</struct></param>");
			body.append("</request>");

			// perform query and return results (users/places/pois)
			body.append("<request service='com:zalrano:service:search:SearchService' method='search' version='1.1.0'>");
			// The whole query text, including the radius and sort order inside it, is escaped; the
			// session values in the ad request above are inserted as they are.
			body.append("<param name='query'><string>" + escapeXml(queryText) + "</string></param>");
			body.append("<param name='num'><int>" + pageSize + "</int></param>");
			body.append("<param name='offset'><int>" + offset + "</int></param>");
			body.append("</request>");

			body.append("</requests>");

			// A null response is treated as a communication failure.
			XmlResponse response = XmlRpcClient.post(body.toString());

			// check whether http (xml-rpc) was successful, throw
			// exception if otherwise
			if (response == null)
			{
				// The exception is caught below, so the listener receives this ServiceException
				// itself rather than a results Vector.
				throw new ServiceException("remote xml rpc communication error");
			}
			XmlNode node = response.getRoot();

			// Filled in order: ad outcome at index 0, search outcome at index 1.
			Vector results = new Vector(2);

			// parse ad response
			String status = node.child(0).child(0).child(0).text(0);

			// start processing request
			if (status.equals("SUCCESS"))
			{
				//parse first arguments of response to see if they have ad meta data
				if(node.child(0).child(0).childCount()>1)
				{
					// Built only when the ad reply has more than a status child. Each field entry
					// is matched by its first attribute, the field name.
					InviteInfo contactInfo=new InviteInfo();

					// Walks the field entries of the struct held under the reply's second child.
					for(int i=0;i<(node.child(0).child(0).child(1).child(0).childCount());i++){
						String value=null;

						// Each field name is compared against every branch below, so the order of
						// the fields in the reply does not matter.
						value = node.child(0).child(0).child(1).child(0).child(i).attribute(0);
						if(value.equals("ID") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							// Parsed only when a value node exists and has text. A non-numeric
							// value still throws NumberFormatException, and the outer catch then
							// replaces the whole result.
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								contactInfo.setUserId(Long.parseLong(node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)));
						}

						// This branch has no child-count guard, so a LOCATION field without a
						// nested struct throws.
						if(value.equals("LOCATION"))
						{
							GeoLocation loc=new GeoLocation();
							for(int j=0;j<(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount());j++){
								String locvalue=null;
								locvalue=node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).attribute(0);
								if(locvalue.equals("LATITUDE"))
									loc.setLatitude(Double.parseDouble(node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)));
								if(locvalue.equals("LONGITUDE"))
									loc.setLongitude(Double.parseDouble(node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)));
								// The flag is true only for the exact, case-sensitive text TRUE;
								// anything else, including null, gives false.
								if(locvalue.equals("FROM_ZALRANO"))
									loc.setFromService("TRUE".equals(node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0))?true:false);
							}
							// The parsed location is stored through setProfile.
							contactInfo.setProfile(loc);
						}
						if(value.equals("TITLE") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								contactInfo.setName(node.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
						}
						if(value.equals("DESCRIPTION") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							// The DESCRIPTION text is stored through setPhone.
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								contactInfo.setPhone(node.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
						}
						if(value.equals("URL") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							// The URL text is stored through setEmail.
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								contactInfo.setEmail(node.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
						}
						if(value.equals("URL_DISP") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								node.child(0).child(0).child(1).child(0).child(i).child(0).text(0);
						}
						if(value.equals("MOBILE_URL_DISP") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								node.child(0).child(0).child(1).child(0).child(i).child(0).text(0);
						}
						if(value.equals("PHONE"))
						{
							// COUNTRY_CODE is read from the field node's own text and stored
							// through setName. PHONE_NUMBER is read from its nested value node,
							// parsed as a long and stored through setId.
							PlaceInfo2 phone=new PlaceInfo2();
							for(int j=0;j<(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount());j++){
								String locvalue=null;
								locvalue=node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).attribute(0);
								if(locvalue.equals("COUNTRY_CODE") && node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).childCount()>0)
								{
									if(node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).text(0)!=null)
										phone.setName(node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).text(0));
								}
								if(locvalue.equals("PHONE_NUMBER") && node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).childCount()>0)
								{
									if(node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)!=null)
										phone.setId(Long.parseLong(node.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)));
								}

							}
							// The phone holder is stored through setLocation even if neither
							// sub-field matched.
							contactInfo.setLocation(phone);
						}
						if(value.equals("DISTANCE") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								Long.parseLong(node.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
						}
						if(value.equals("ALT_TEXT") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							if(node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).text(0)!=null)
								node.child(0).child(0).child(1).child(0).child(i).child(0).text(0);
						}
						if(value.equals("URL_TARGET") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0)
						{
							if(node.child(0).child(0).child(1).child(0).child(i).text(0)!=null)
								node.child(0).child(0).child(1).child(0).child(i).text(0);
						}
						// Requires two nested levels, and iterates the entries one level deeper
						// than the other fields do.
						if(value.equals("MEDIA") && node.child(0).child(0).child(1).child(0).child(i).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).childCount()>0)
						{
							StringHolder media=new StringHolder();
							for(int j=0;j<(node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).childCount());j++){
								String imgvalue=null;
								imgvalue=node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).attribute(0);
								if(imgvalue.equals("ID") && node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).childCount()>0)
								{
									if(node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).text(0)!=null)
										Long.parseLong(node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).text(0));
								}
								if(imgvalue.equals("SIZE"))
								{
									new ImageSize();
									String dimvalue=null;
									for(int k=0;k<(node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).childCount());k++){
										dimvalue=node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).child(k).attribute(0);
										if(dimvalue.equals("HEIGHT"))
											node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).child(k).child(0).value(0);
										if(dimvalue.equals("WIDTH"))
											node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).child(k).child(0).value(0);
									}
								}
								// If several URL entries appear, each setValue overwrites the
								// last, so the final one is kept.
								if(imgvalue.equals("URL") && node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).childCount()>0)
								{
									if(node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).text(0)!=null)
										media.setValue(node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).text(0));
								}
								if(imgvalue.equals("MIME_TYPE") && node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).childCount()>0)
								{
									if(node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).childCount()>0 && node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).text(0)!=null)
										node.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(j).child(0).text(0);
								}
							}
							// The media holder is attached even when no URL was found.
							contactInfo.setMedia(media);
						}
					}

					// pass ad info through
					result=contactInfo;
				}
				else
				{
					// A successful ad reply with no data becomes the plain string SUCCESS rather
					// than an empty InviteInfo.
					result="SUCCESS";
				}
			}
			else
			{
				// Any status other than SUCCESS becomes the exception message; a reply status of
				// ERROR yields a ServiceException carrying ERROR, still placed at index 0.
				result = new ServiceException(status);
			}

			// Added whatever the ad outcome was, so the search outcome always lands at index 1.
			results.addElement(result);

			// parse search response
			status = node.child(1).child(0).child(0).text(0);

			// start processing request
			if (status.equals("SUCCESS"))
			{
				int countvalue=0;
				Vector searchResults=new Vector(1);
                // The count comes from the search reply's second child; text that is not a number
                // throws and ends the parse.
                countvalue = Integer.parseInt(node.child(1).child(0).child(1).child(0).text(0));
				// A count of zero or less leaves the list empty even if result entries are
				// present.
				if(countvalue>0){
					// The outer loop visits each result item; the inner loop visits that item's
					// typed entries and adds one object per recognised summary.
					for(int i=0;i<(node.child(1).child(0).child(2).child(0).childCount());i++){
						for(int j=0;j<(node.child(1).child(0).child(2).child(0).child(i).childCount());j++){
							String value=null;
							value = node.child(1).child(0).child(2).child(0).child(i).child(j).attribute(0);
							if(value.equals("TYPE"))
							{
								// the type entry is not used
							}
							if(value.equals("USER_SUMMARY"))
							{
								UserProfile user=new UserProfile();
								for(int k=0;k<(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).childCount());k++){
									String uservalue=null;
									uservalue=node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).attribute(0);
									// The user fields are set only when a value node with text
									// exists; the ID is parsed as a long.
									if(uservalue.equals("USER_ID") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{


										user.setUserId(Long.parseLong(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)));
									}
									if(uservalue.equals("DISPLAY_NAME") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{

										user.setDisplayName(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
									}
									if(uservalue.equals("STATUS") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{

										user.setStatus(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
									}
									if(uservalue.equals("THUMBNAIL_URL") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{

										user.setThumbnailUrl(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
									}
									// Collects a timestamp and a nested location into one
									// TimedLocation.
									if(uservalue.equals("CURRENT_LOCATION"))
									{
										TimedLocation currentLocation=new TimedLocation();
										for(int l=0;l<(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount());l++){
											String locvalue=null;
											locvalue=node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(l).attribute(0);
											if(locvalue.equals("DATETIME") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(l).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(l).child(0).text(0)!=null)
											{


												currentLocation.setDatetime(Long.parseLong(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(l).child(0).text(0)));
											}
											if(locvalue.equals("LOCATION"))
											{
												GeoLocation loc=new GeoLocation();	
												// Latitude, longitude and the flag are read by
												// position 0, 1 and 2, not by name, and without
												// guards, so a shorter struct throws.
												loc.setLatitude(Double.parseDouble(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(l).child(0).child(0).child(0).text(0)));
												loc.setLongitude(Double.parseDouble(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(l).child(0).child(1).child(0).text(0)));
												loc.setFromService("TRUE".equals(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(l).child(0).child(2).child(0).text(0)));
												currentLocation.setLocation(loc);
											}
										}
										user.setCurrentLocation(currentLocation);
									}
								}
								// The user is added even if none of its fields matched.
								searchResults.addElement(user);
							}
							if(value.equals("PLACE_SUMMARY"))
							{
								// The place ID is parsed without the guards the other fields use,
								// so a missing or empty ID throws.
								UserProfile2 place=new UserProfile2();
								for(int k=0;k<(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).childCount());k++){
									String placevalue=null;
									placevalue=node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).attribute(0);
									if(placevalue.equals("ID"))
									{


										place.setUserId(Long.parseLong(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)));
									}
									if(placevalue.equals("NAME") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{

										place.setUserName(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
									}
									if(placevalue.equals("THUMBNAIL_URL") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{

										// The place thumbnail is stored through setAvatarUrl.
										place.setAvatarUrl(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
									}
									if(placevalue.equals("LOCATION"))
									{
										GeoLocation loc=new GeoLocation();	
										loc.setLatitude(Double.parseDouble(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(0).child(0).text(0)));
										loc.setLongitude(Double.parseDouble(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(1).child(0).text(0)));
										loc.setFromService("TRUE".equals(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(2).child(0).text(0)));

										place.setLocation(loc);
									}
								}
								searchResults.addElement(place);
							}
							if(value.equals("POI_SUMMARY"))
							{
								// POI entries are read like places, with the same positional
								// location and an unguarded ID.
								PlaceRecord poi=new PlaceRecord();
								for(int k=0;k<(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).childCount());k++){
									String poivalue=null;
									poivalue=node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).attribute(0);
									if(poivalue.equals("ID"))
									{


										poi.setId(Long.parseLong(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)));
									}
									if(poivalue.equals("NAME") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{

										poi.setName(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
									}
									if(poivalue.equals("THUMBNAIL_URL") && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0 && node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null)
									{

										// The POI thumbnail URL is stored through setAddress.
										poi.setAddress(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
									}
									if(poivalue.equals("LOCATION"))
									{
										GeoLocation loc=new GeoLocation();	
										loc.setLatitude(Double.parseDouble(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(0).child(0).text(0)));
										loc.setLongitude(Double.parseDouble(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(1).child(0).text(0)));
										loc.setFromService("TRUE".equals(node.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(2).child(0).text(0)));

										poi.setLocation(loc);
									}
								}
								searchResults.addElement(poi);
							}
							if(value.equals("META_DATA"))
							{
								// meta data entries are not used
							}
						}
					}
				}
				// pass search results thru
				result = searchResults;
			}
			else
			{
				// As with the ad reply, a failed status is wrapped but still fills its slot, so
				// index 1 is always set.
				result = new ServiceException(status);
			}

			// After this the Vector holds exactly two elements.
			results.addElement(result);

			// pass results obj thru
			result = results;
		}
		catch (Throwable t)
		{
			// A thrown error replaces everything gathered so far, including a valid ad outcome.
			result = t;
		}

		// If removeRequest returns false, the result is dropped and the listener is not called.
		if (dispatcher.removeRequest(getKind()))
		{
			// Called on the thread that ran this task.
			getListener().onResult(result);
		}
	}
}
