/*
 * Sends one XML document holding two remote requests, a display-info request built from the
 * credentials and a user search built from the other parameters, and turns the reply into a result
 * for a listener. The constructor only stores the search parameters. run builds the document with
 * buildSearchRequest, posts it through XmlRpcClient and walks the reply tree by fixed child
 * positions. It produces a two-element Vector: the first reply becomes a ServiceException, the
 * string "SUCCESS" or an InviteInfo, and the second becomes a ServiceException or a Vector of
 * PlaceInfo. Any Throwable replaces that Vector as the result, and the listener hears about it
 * only when the dispatcher still holds this task's kind.
 */
package unnamed;

import java.util.Vector;

/**
 * One search per instance: the fields are set once in the constructor and read only by run, so the
 * same object can be run again with the same parameters, and each run posts a fresh request.
 */
public final class SearchUsersTask extends AbstractRpcTask {
	
    /**
     * Number of results asked for, written as the int value of the 'num' parameter.
     */
    private int num;
    /**
     * Starting position in the result list, written as the int value of the 'offset' parameter.
     */
    private int offset;
    /**
     * Inserted verbatim as the body of the 'sort' parameter, with no type element wrapped around
     * it and no escaping, so the caller's text must already be valid markup for that position.
     */
    private String sort;
    /**
     * Read for its latitude, longitude and boolean flag when the request is built; a null here
     * makes buildSearchRequest throw, and that exception becomes the delivered result.
     */
    private GeoLocation location;
    /**
     * The only caller-supplied text that goes through escapeXml before being placed into the
     * request.
     */
    private String searchTerm;
    /**
     * Like sort and filter, copied as-is between the param tags, so the caller supplies any type
     * element the value needs.
     */
    private String fields;
    private String filter;
    /**
     * Supplies the ID and SESSION_ID fields of the first request through getPlaceId and
     * getPlaceName; it is not used for the search request itself.
     */
    private PlaceInfo3 credentials;
    /**
     * Consulted only after the remote call finishes; its removeRequest answer decides whether the
     * listener is called at all.
     */
    private RequestDispatcher dispatcher;
	
	/**
	 * Performs no checks: null parameters are stored as given and only fail later inside run,
	 * where the failure is caught and passed to the listener as the result object.
	 */
	public SearchUsersTask(
		int num,
		int offset,
		String sort,
		GeoLocation location,
		String searchTerm,
		String fields,
		String filter,
		PlaceInfo3 credentials,
		RequestDispatcher dispatcher,
		int kind,
		ResultListener listener
	) {
		// kind and listener are kept by the superclass; run reads them back through getKind and
		// getListener.
		super(kind, listener);
		this.num = num;
		this.offset = offset;
		this.sort = sort;
		this.location = location;
		this.searchTerm = searchTerm;
		this.fields = fields;
		this.filter = filter;
		this.credentials = credentials;
		this.dispatcher = dispatcher;
	}

	/**
	 * Everything happens on the calling thread: build, post, parse, then notify. The result is
	 * never thrown; failures, server errors and data all reach the listener as a plain Object, so
	 * the listener must test its type.
	 */
	@Override
	public final void run() {
		// Every path below assigns result before the dispatcher check, so null is never what the
		// listener receives.
		Object result = null;
		try {
			// A new client per run, so no connection state is shared between runs or between task
			// instances.
			XmlRpcClient client = new XmlRpcClient();
			// Both requests travel in one post; a null return is the only case treated as a
			// transport failure and turned into a ServiceException rather than being parsed.
			XmlResponse response = client.post(SearchUsersTask.buildSearchRequest(
				this.num, this.offset, this.sort, this.location, this.searchTerm, this.fields, this.filter, this.credentials));
			if (response == null) {
				// The exception object is stored, not thrown, so the listener gets it directly
				// instead of a Vector.
				result = new ServiceException("remote xml rpc communication error");
			} else {
				// The code reads root child 0 as the reply to the first request and root child 1
				// as the reply to the second, matching the order buildSearchRequest writes them.
				XmlNode node = response.getRoot();
				// Capacity 2 because exactly two elements are added on the parsing path: index 0
				// for the first reply, index 1 for the search reply.
				Vector responses = new Vector(2);
				// Status text sits at child 0, child 0, text 0 of the first reply; a reply without
				// that shape throws here and the catch makes the exception the result.
				String status = node.getChild(0).getChild(0).getChild(0).getText(0);
				Object response1;
				// The match is exact and case-sensitive, so any other status text, including a
				// lowercase "success", becomes the exception message.
				if (!status.equals("SUCCESS")) {
					response1 = new ServiceException(status);
				} else if (node.getChild(0).getChild(0).getChildCount() <= 1) {
					response1 = "SUCCESS";
				} else {
					// The payload struct is child 1, child 0 of the reply node, and each of its
					// children is a named field. The loop picks a handler by name, ignores names
					// it does not recognise, and lets a later field with the same name overwrite
					// an earlier one.
					InviteInfo invite = new InviteInfo();
					for (int i = 0; i < node.getChild(0).getChild(0).getChild(1).getChild(0).getChildCount(); i++) {
						String currName = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getName(0);
						// The guard requires the field to have a value child that itself has
						// content and non-null text; even then Long.parseLong throws on
						// non-numeric text, and the catch below replaces the whole result with
						// that exception.
						if (currName.equals("ID") && 
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							invite.setUserId(Long.parseLong(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)));
						}
						// Unlike the other fields, LOCATION has no guard; its members are matched
						// by name, so their order in the reply does not matter, and members that
						// are missing leave the GeoLocation's defaults in place.
						if (currName.equals("LOCATION")) {
							GeoLocation location = new GeoLocation();
							for (int j = 0; j < node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
								String currName2 = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getName(0);
								if (currName2.equals("LATITUDE")) {
									// Double.parseDouble accepts forms such as "52.5" or "1.0E-5";
									// empty or non-numeric text throws and aborts the whole parse.
									location.setLatitude(Double.parseDouble(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
								}
								if (currName2.equals("LONGITUDE")) {
									location.setLongitude(Double.parseDouble(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
								}
								if (currName2.equals("FROM_ZALRANO")) {
									// The flag is true only for the exact text "TRUE"; "true",
									// other text or null text all give false, because equals is
									// called on the constant.
									location.setFromZalrano("TRUE".equals(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
								}
							}
							// Attached even when no member matched, in which case the invite
							// carries a GeoLocation holding only its defaults.
							invite.setProfile(location);
						}
						// Same three-step guard as ID, so an empty or null title leaves the
						// invite's name unset rather than failing.
						if (currName.equals("TITLE") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							invite.setName(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
						}
						if (currName.equals("DESCRIPTION") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							invite.setPhone(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
						}
						if (currName.equals("URL") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							invite.setEmail(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
						}
						if (currName.equals("URL_DISP") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							String urlDisplay = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
						}
						if (currName.equals("MOBILE_URL_DISP") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							String mobileUrlDisp = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
						}
						// PHONE is a struct walked like LOCATION; the COUNTRY_CODE guard reads the
						// text of the member node itself, while PHONE_NUMBER reads the text of the
						// member's first child, so the two sit at different depths in the reply.
						if (currName.equals("PHONE")) {
							PlaceInfo2 phone = new PlaceInfo2();
							for (int j = 0; j < node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
								String currName2 = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getName(0);
								if (currName2.equals("COUNTRY_CODE") &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getText(0) != null)
								{
									phone.setName(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getText(0));
								}
								if (currName2.equals("PHONE_NUMBER") &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
								{
									// Parsed as a long, so a number with spaces or other
									// separators throws and ends the parse.
									phone.setId(Long.parseLong(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
								}
							}
							// Set even when neither member matched, leaving a PlaceInfo2 with
							// default values.
							invite.setLocation(phone);
						}
						if (currName.equals("DISTANCE") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							long distance = Long.parseLong(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
						}
						if (currName.equals("ALT_TEXT") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null)
						{
							String altText = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
						}
						// Unlike its neighbours, this field's text is read from the field node
						// itself rather than from its first child.
						if (currName.equals("URL_TARGET") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getText(0) != null)
						{
							String urlTarget = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getText(0);
						}
						// MEDIA nests one level deeper than the other structs: its members live
						// under child 0, child 0, and the guard only checks that both of those
						// levels are present.
						if (currName.equals("MEDIA") &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0 &&
						node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0)
						{
							// Only a URL member fills the holder; if none is present the invite
							// still receives an empty holder.
							StringHolder holder = new StringHolder();
							for (int j = 0; j < node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChildCount(); j++) {
								String currName2 = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getName(0);
								if (currName2.equals("ID") &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0) != null)
								{
									long mediaId = Long.parseLong(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0));
								}
								if (currName2.equals("SIZE")) {
									new ImageSize();
									for (int k = 0; k < node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount(); k++) {
										String currName3 = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChild(k).getName(0);
										if (currName3.equals("HEIGHT")) {
											node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getNumber(0);
										}
										if (currName3.equals("WIDTH")) {
											node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getNumber(0);
										}
									}
								}
								if (currName2.equals("URL") &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0) != null)
								{
									// A second URL member in the same media struct overwrites the
									// first.
									holder.setValue(node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0));
								}
								if (currName2.equals("MIME_TYPE") &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
								node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0) != null)
								{
									String mime = node.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0);
								}
							}
							// Attached whether or not a URL was found.
							invite.setMedia(holder);
						}
					}
					// The invite is the first element whenever the status was SUCCESS and a
					// payload node existed.
					response1 = invite;
				}
				responses.addElement(response1);
				
				// The second status is read whatever the first reply said, so a failed first
				// request still yields a parsed search result.
				status = node.getChild(1).getChild(0).getChild(0).getText(0);
				
				
				Object response2;
				if (!status.equals("SUCCESS")) {
					response2 = new ServiceException(status);
				} else {
					Vector contacts = new Vector();
					// The declared count only acts as a switch. With count "3" and two entries the
					// loop builds two PlaceInfo objects, because its bound is the real child
					// count; with count "0" the Vector stays empty even if entries are present.
					int places = Integer.parseInt(node.getChild(1).getChild(0).getChild(1).getChild(0).getText(0));
					if (places > 0) {
						for (int p = 0; p < node.getChild(1).getChild(0).getChild(2).getChild(0).getChildCount(); p++) {
							// One PlaceInfo per entry, added to the list even when none of its
							// fields were recognised.
							PlaceInfo place = new PlaceInfo();
							for (int i = 0; i < node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChildCount(); i++) {
								String currName = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getName(0);
								// The user summary's members are matched by name; its guards check
								// the value child's content and text but not whether the member
								// has a value child at all.
								if (currName.equals("USER_SUMMARY")) {
									UserProfile userProfile = new UserProfile();
									for (int j = 0; j < node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount(); j++) {
										String currName2 = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getName(0);
										if (currName2.equals("USER_ID") &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
										{
											// A USER_ID that is present but not numeric throws
											// here and replaces the whole result, including the
											// first reply's parsed value.
											userProfile.setUserId(Long.parseLong(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));															
										}
										if (currName2.equals("DISPLAY_NAME") &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
										{
											userProfile.setDisplayName(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
										}
										if (currName2.equals("STATUS") &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
										{
											userProfile.setStatus(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
										}
										if (currName2.equals("THUMBNAIL_URL") &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
										{
											userProfile.setThumbnailUrl(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
										}
										// Builds a TimedLocation from DATETIME and LOCATION
										// members; it is attached to the profile even if neither
										// member appears.
										if (currName2.equals("CURRENT_LOCATION")) {
											TimedLocation currentLocation = new TimedLocation();
											for (int k = 0; k < node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount(); k++) {
												String currName3 = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getName(0);
												if (currName3.equals("DATETIME") &&
												node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount() > 0 &&
												node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getText(0) != null)
												{
													currentLocation.setDatetime(Long.parseLong(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getText(0)));
												}
												// This location is read by position, not by name:
												// member 0 is latitude, 1 longitude and 2 the flag.
												// A reply that reorders or omits them gives wrong
												// values or throws.
												if (currName3.equals("LOCATION")) {
													GeoLocation loc = new GeoLocation();
													loc.setLatitude(Double.parseDouble(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getChild(0).getChild(0).getText(0)));
													loc.setLongitude(Double.parseDouble(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getChild(1).getChild(0).getText(0)));
													loc.setFromZalrano("TRUE".equals(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getChild(2).getChild(0).getText(0)));
													currentLocation.setLocation(loc);
												}
											}
											userProfile.setCurrentLocation(currentLocation);
										}
									}
									// Attached to the place as soon as the summary has been
									// walked, even if no member matched.
									place.setUser(userProfile);
								}
								if (currName.equals("DISTANCE")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setId(Long.parseLong(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0)));
									}
								}
								// The text is read from the field node itself rather than from a
								// child, so this field sits one level shallower than most of the
								// others.
								if (currName.equals("GENDER")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getText(0) != null)
									{
										place.setTitle(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getText(0));
									}
								}
								if (currName.equals("BIRTHDAY")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setAddress(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("MEMBER_SINCE")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										long lastPing = Long.parseLong(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								// Also read directly from the field node, like GENDER.
								if (currName.equals("RELATIONSHIP")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getText(0) != null)
									{
										place.setPhone(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getText(0));
									}
								}
								if (currName.equals("VIEWS")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										int lastPlace = Integer.parseInt(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("INAPPROPRIATE")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										boolean current = "TRUE".equals(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("HAS_EMAIL")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										boolean isPublic = "TRUE".equals(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("DESCRIPTION")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setWebsite(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("ABOUT_ME")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setDescription(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("URL")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setHours(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("ABOUT_ME")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setDescription(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("OCCUPATION")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String occupation = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("MOVIES")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setEmail(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("BOOKS")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setPhotoUrl(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("HOBBIES")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setCategory(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								if (currName.equals("MUSIC")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										place.setUrl(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0));
									}
								}
								// Walks the last known place struct by member name; its nested
								// LOCATION uses the same fixed positions as the current-location
								// block above.
								if (currName.equals("LAST_KNOWN_PLACE")) {
									UserProfile2 profile = new UserProfile2();
									for (int j = 0; j < node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount(); j++) {
										String currName2 = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getName(0);
										if (currName2.equals("ID") &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
										{
											profile.setUserId(Long.parseLong(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
										}
										if (currName2.equals("NAME") &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
										{
											profile.setUserName(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
										}
										if (currName2.equals("THUMBNAIL_URL") &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0 &&
										node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null)
										{
											profile.setAvatarUrl(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getText(0));
										}
										if (currName2.equals("LOCATION")) {
											GeoLocation loc = new GeoLocation();
											// Positions 0, 1 and 2 under the location's value hold
											// latitude, longitude and the flag; nothing here
											// checks that those children exist before parsing.
											loc.setLatitude(Double.parseDouble(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(0).getChild(0).getText(0)));
											loc.setLongitude(Double.parseDouble(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(1).getChild(0).getText(0)));
											loc.setFromZalrano("TRUE".equals(node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChild(j).getChild(0).getChild(2).getChild(0).getText(0)));
											profile.setLocation(loc);
										}
									}
								}
								if (currName.equals("CURRENT_LOCATION_DESCRIPTION")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String description = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("SKYPE_ACCOUNT")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String skype = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("YAHOO_ACCOUNT")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String yahoo = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("MSN_ACCOUNT")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String msn = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("ICQ_ACCOUNT")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String icq = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("AIM_ACCOUNT")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String aim = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("GOOGLE_ACCOUNT")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String google = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								if (currName.equals("TIMEZONE")) {
									if (node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getChildCount() > 0 &&
									node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0) != null)
									{
										String timeZone = node.getChild(1).getChild(0).getChild(2).getChild(0).getChild(p).getChild(i).getChild(0).getText(0);
									}
								}
								currName.equals("META_DATA");
							}
							// The place is added once its fields are walked, so the list keeps the
							// reply's entry order.
							contacts.addElement(place);
						}
					}
					// An empty Vector here means success with no matches, which the listener can
					// tell apart from a ServiceException.
					response2 = contacts;
				}
				responses.addElement(response2);
				// Only reached when both replies were parsed; any earlier throw skips this
				// assignment.
				result = responses;
			}
		}
		catch (Throwable t) {
			result = t;
		}
		// A false answer drops the result without notice. Because the removal is what permits
		// delivery, a kind that has already been removed gets no second callback.
		if (this.dispatcher.removeRequest(this.getKind())) {
			this.getListener().onResult(result);
		}
	}
	
	/**
	 * Builds a requests document with two request elements in a fixed order, first the credentials
	 * request and then the search, which is the order run relies on when it reads root children 0
	 * and 1.
	 */
	private static String buildSearchRequest(
		int count,
		int offset,
		String sort,
		GeoLocation location,
		String searchTerm,
		String fields,
		String filter,
		PlaceInfo3 credentials
	) {
		// StringBuffer is filled with plain appends; nothing is validated, so a null fields, sort
		// or filter is written as the text null by string concatenation.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version='1.0' ?>");
		buffer.append("<requests>");
		// The first request carries only the credential struct; no search parameter appears in it.
		buffer.append("<request service='com:zalrano:service:ad:AdvertisementService' method='getAdDisplayInfoByRequest' version='1.1.0'>");
		buffer.append("<param name='req'>");
		buffer.append("<struct type='com:zalrano:service:ad:AdInfoRequest'>");
		// Both credential values are concatenated without escaping, so they go into the markup
		// exactly as their string forms.
		buffer.append("<field name='ID'><long>" + credentials.getPlaceId() + "</long></field>");
		buffer.append("<field name='SESSION_ID'><string>" + credentials.getPlaceName() + "</string></field>");
		buffer.append("</struct></param>");
		buffer.append("</request>");
		// The search request takes num, offset, location, searchterm, fields, sort and filter,
		// written in that order.
		buffer.append("<request service='com:zalrano:service:search:SearchService' method='searchUsers' version='1.1.0'>");
		// Integers are written in decimal: count 20 with offset 40 gives int values 20 and 40.
		buffer.append("<param name='num'><int>" + count + "</int></param>");
		buffer.append("<param name='offset'><int>" + offset + "</int></param>");
		buffer.append("<param name='location'>");
		buffer.append("<struct type='com:zalrano:service:library:Location'>");
		// Doubles are written with Java's default conversion, so 52.5 appears as 52.5 and 0.00001
		// as 1.0E-5.
		buffer.append("<field name='LATITUDE'><double>" + location.getLatitude() + "</double></field>");
		buffer.append("<field name='LONGITUDE'><double>" + location.getLongitude() + "</double></field>");
		// Java writes a boolean as lowercase true or false.
		buffer.append("<field name='FROM_ZALRANO'><boolean>" + location.isFromZalrano() + "</boolean></field>");
		buffer.append("</struct></param>");
		// Only this value is escaped; markup characters in the other parameters reach the document
		// unchanged.
		buffer.append("<param name='searchterm'><string>" + escapeXml(searchTerm) + "</string></param>");
		// No type element is wrapped around fields, sort or filter, so whatever text the caller
		// passes becomes each parameter's entire body.
		buffer.append("<param name='fields'>" + fields +
			"</param><param name='sort'>" + sort +
			"</param><param name='filter'>" + filter +
			"</param>");
		buffer.append("</request>");
		// Closing the root element last makes the returned string one complete document holding
		// both requests.
		buffer.append("</requests>");
		return buffer.toString();
	}

	// escapes the markup characters of a text placed inside an XML element
	private static String escapeXml(String text) {
		// A null text stays null, which the caller's concatenation then writes as the text null.
		if (text == null) {
			return null;
		}
		// Works one character at a time, so text that is already escaped is escaped again: "&amp;"
		// becomes "&amp;amp;". For example, "a<b & c" becomes "a&lt;b &amp; c".
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only ampersand, less-than and greater-than are replaced; quote characters pass
			// through unchanged because the result is placed in element content, not in an
			// attribute.
			if (c == '&') {
				escaped.append("&amp;");
			} else if (c == '<') {
				escaped.append("&lt;");
			} else if (c == '>') {
				escaped.append("&gt;");
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
