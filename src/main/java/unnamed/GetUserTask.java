/*
 * Fetches one user's profile from a remote XML-RPC service and delivers the outcome to a listener.
 * run() builds a getUser request for the stored user id, posts it and checks the returned status.
 * On success it walks the response tree into a PlaceInfo, with a UserProfile nested in it. The
 * result is a PlaceInfo, a ServiceException or any Throwable raised on the way. It reaches the
 * listener only if the dispatcher still holds the request.
 */
package unnamed;

public final class GetUserTask extends AbstractRpcTask {

	/**
	 * Dispatcher that decides at the end of run() whether this request is still registered and so
	 * whether the listener is told.
	 */
	private RequestDispatcher resultHandler;
	/**
	 * Id sent to the service as the single 'userid' long parameter.
	 */
	private long userId;
	
	/**
	 * The request id and listener go to the base class; run() later reads the listener back
	 * through getListener().
	 */
	public GetUserTask(final long userId, final RequestDispatcher resultHandler, final int requestId, final ResultListener listener) {
		super(requestId, listener);
		this.userId = userId;
		this.resultHandler = resultHandler;
	}
	
	/**
	 * Runs this operation. 
	 */
	public final void run() {
		// Set on every path, by the try body or by the catch, so the notification below always has
		// a value: a PlaceInfo, a ServiceException or a Throwable.
		Object result;
		try {
			new XmlRpcClient();
			StringBuffer request = new StringBuffer();
			request.append("<?xml version='1.0' ?>");
			request.append("<request service='com:zalrano:service:user:UserService' method='getUser' version='1.1.0'>");
			// The id is concatenated in decimal, so userId 42 gives <long>42</long>; a negative id
			// keeps its minus sign.
			request.append("<param name='userid'><long>"+userId+"</long></param></request>");
			/* Call service */
			XmlResponse xmlResponse = XmlRpcClient.post(request.toString());
			// A null response is the communication-failure case and becomes a ServiceException,
			// not a thrown exception.
			if (xmlResponse == null) {
				/* 
				 * Remote communication error. Process the error and 
				 * set the result.
				 */
				result = new ServiceException("remote xml rpc communication error");
			} else {
				/* We've got a response. Now it is time to process result */
				XmlNode root = xmlResponse.getRoot();
				// The status is the text of the first child of the first child of the root
				// element. If that value is null, the equals call below throws, and the catch
				// turns the exception into the result.
				String status = root.child(0).child(0).value(0);
				// Any status other than exactly "SUCCESS" (case-sensitive) goes to the else
				// branch. For example, "NOT_FOUND" becomes a ServiceException with that message.
				if (status.equals("SUCCESS")) {
					UserProfile userProfile = null;
					// Built even if no entries match, so a success response with an empty payload
					// still yields an empty PlaceInfo.
					PlaceInfo placeInfo = new PlaceInfo();
					// Each child of root.child(0).child(1).child(0) is one named entry. Every name
					// is tested against every branch, so the entry order does not matter, and a
					// repeated name overwrites the earlier setter call.
					for (int i = 0; i < root.child(0).child(1).child(0).childCount(); i++) {
						String name = root.child(0).child(1).child(0).child(i).name(0);
						// The summary entry holds nested fields under its first child. Each
						// field's text sits one level deeper, at field.child(0).value(0).
						if (name.equals("USER_SUMMARY"))
						{
							// A fresh profile for each USER_SUMMARY entry, so a second summary
							// replaces the first one wholesale.
							userProfile = new UserProfile();
							for (int j = 0; j < root.child(0).child(1).child(0).child(i).child(0).childCount(); j++) 
							{
								String summaryName = root.child(0).child(1).child(0).child(i).child(0).child(j).name(0);
								// The && chain short-circuits, so parsing runs only when the value
								// node has children and a non-null text. Text such as "abc" still
								// throws NumberFormatException, which the catch makes the result.
								if (summaryName.equals("USER_ID") && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0) != null ) {
									userProfile.setUserId(Long.parseLong(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0)));
								}
								if (summaryName.equals("DISPLAY_NAME") && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).childCount() > 0  && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0) != null) {
									userProfile.setDisplayName(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0));
								}
								if (summaryName.equals("STATUS") && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).childCount() > 0  && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0) != null) {
									userProfile.setStatus(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0));
								}
								if (summaryName.equals("THUMBNAIL_URL") && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).childCount() > 0  && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0) != null) {
									userProfile.setThumbnailUrl(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).value(0));
								}
								// Unlike the other summary fields, this one is processed without a
								// presence check, and the location object is set on the profile
								// even when it has no sub-fields.
								if (summaryName.equals("CURRENT_LOCATION")) {
									TimedLocation location = new TimedLocation();
									// Iterates the sub-fields of the location value node, matching
									// DATETIME and LOCATION by name.
									for (int k = 0; k < root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).childCount(); k++) {
										String fieldName = root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).child(k).name(0);
										if (fieldName.equals("DATETIME") && root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).child(k).child(0).childCount() > 0 &&
											root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).child(k).child(0).value(0) != null) 
										{
											// Parsed as a long with no unit conversion, so the
											// value is stored as sent.
											location.setDatetime(Long.parseLong(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).child(k).child(0).value(0)));
										}
										// The three coordinates are read by position, not by name:
										// child 0 is latitude, child 1 is longitude, child 2 is
										// the flag. Each is read through its own
										// child(0).value(0).
										if (fieldName.equals("LOCATION")) {
											GeoLocation loc = new GeoLocation();
											// No presence check guards these reads, so malformed
											// numeric text raises NumberFormatException. The catch
											// then makes that exception the task's result instead
											// of a partial PlaceInfo.
											loc.setLatitude(Double.parseDouble(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).child(k).child(0).child(0).child(0).value(0)));
											loc.setLongitude(Double.parseDouble(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).child(k).child(0).child(1).child(0).value(0)));
											// The literal comes first, so a null value gives false
											// instead of throwing. The match is exact, so "TRUE"
											// gives true but "true" gives false.
											loc.setFlag("TRUE".equals(root.child(0).child(1).child(0).child(i).child(0).child(j).child(0).child(k).child(0).child(2).child(0).value(0)));
											location.setLocation(loc);
										}
									}
									// Attached after all sub-fields are read. A location entry
									// with no DATETIME keeps whatever default TimedLocation has.
									userProfile.setCurrentLocation(location);
								}
							}
							// Set once the summary's fields are all read. If no USER_SUMMARY entry
							// appears, the PlaceInfo keeps its own default user.
							placeInfo.setUser(userProfile);
						}
						// DISTANCE is parsed as a long into the PlaceInfo id. Text like "12.5"
						// fails parseLong, and the failure becomes the result through the catch.
						if (name.equals("DISTANCE") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setId(Long.parseLong(root.child(0).child(1).child(0).child(i).child(0).value(0)));
						}
						if (name.equals("PHONE")) {
							PlaceInfo2 info2 = new PlaceInfo2();
							for (int i2 = 0; i2 < root.child(0).child(1).child(0).child(i).child(0).childCount(); i2++) {
								String fieldName = root.child(0).child(1).child(0).child(i).child(0).child(i2).name(0);
								if (fieldName.equals("COUNTRY_CODE") && root.child(0).child(1).child(0).child(i).child(0).child(i2).childCount() > 0) {
									info2.setName(root.child(0).child(1).child(0).child(i).child(0).child(i2).value(0));
								}
								if (fieldName.equals("PHONE_NUMBER") && root.child(0).child(1).child(0).child(i).child(0).child(i2).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).childCount() > 0) {
									info2.setId(Long.parseLong(root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).value(0)));
								}
							}
						}
						// Here the value is read from the entry node itself (entry.value(0)), not
						// from entry.child(0) as most other entries are. A different nesting in
						// the response would change which text is picked up.
						if (name.equals("GENDER") && root.child(0).child(1).child(0).child(i).childCount() > 0 && root.child(0).child(1).child(0).child(i).value(0) != null) {
							placeInfo.setTitle(root.child(0).child(1).child(0).child(i).value(0));
						}
						// The BIRTHDAY text is copied as-is into the address field; no date
						// parsing happens here.
						if (name.equals("BIRTHDAY") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setAddress(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("MEMBER_SINCE") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							Long.parseLong(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						// Like GENDER, RELATIONSHIP reads the entry's own value and stores it
						// through setPhone.
						if (name.equals("RELATIONSHIP") && root.child(0).child(1).child(0).child(i).childCount() > 0 && root.child(0).child(1).child(0).child(i).value(0) != null) {
							placeInfo.setPhone(root.child(0).child(1).child(0).child(i).value(0));
						}
						if (name.equals("VIEWS") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							Integer.parseInt(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("INAPPROPRIATE") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							"TRUE".equals(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("HAS_EMAIL") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							"TRUE".equals(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						// The DESCRIPTION text goes to setWebsite, while ABOUT_ME below goes to
						// setDescription. A maintainer looking for a field should follow these
						// setter calls, not the entry names.
						if (name.equals("DESCRIPTION") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setWebsite(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						// This check also requires the entry to have children before it inspects
						// the child. The earlier checks only test the child's own count.
						if (name.equals("ABOUT_ME") && root.child(0).child(1).child(0).child(i).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setDescription(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						// The URL text is stored through setHours, with the same two-level
						// presence check as ABOUT_ME.
						if (name.equals("URL") && root.child(0).child(1).child(0).child(i).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setHours(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("OCCUPATION") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						// MOVIES, BOOKS, HOBBIES and MUSIC each copy their text through setEmail,
						// setPhotoUrl, setCategory and setUrl respectively.
						if (name.equals("MOVIES") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setEmail(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("BOOKS") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setPhotoUrl(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("HOBBIES") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setCategory(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("MUSIC") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							placeInfo.setUrl(root.child(0).child(1).child(0).child(i).child(0).value(0));
						}
						if (name.equals("LAST_KNOWN_PLACE")) {
							UserProfile2 profile2 = new UserProfile2();
							for (int i2 = 0; i2 < root.child(0).child(1).child(0).child(i).child(0).childCount(); i2++) {
								String fieldName = root.child(0).child(1).child(0).child(i).child(0).child(i2).name(0);
								if (fieldName.equals("ID") && root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).value(0) != null) {
									profile2.setUserId(Long.parseLong(root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).value(0)));
								}
								if (fieldName.equals("NAME") && root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).value(0) != null) {
									profile2.setUserName(root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).value(0));
								}
								if (fieldName.equals("THUMBNAIL_URL") && root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).value(0) != null) {
									profile2.setAvatarUrl(root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).value(0));
								}
								if (fieldName.equals("LOCATION")) {
									GeoLocation loc = new GeoLocation();
									loc.setLatitude(Double.parseDouble(root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).child(0).child(0).value(0)));
									loc.setLongitude(Double.parseDouble(root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).child(1).child(0).value(0)));
									loc.setFlag("TRUE".equals(root.child(0).child(1).child(0).child(i).child(0).child(i2).child(0).child(2).child(0).value(0)));
									profile2.setLocation(loc);
								}
							}
						}
						if (name.equals("CURRENT_LOCATION_DESCRIPTION") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String description = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("SKYPE_ACCOUNT") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String skypeAccount = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("YAHOO_ACCOUNT") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String yahooAccount = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("MSN_ACCOUNT") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String msnAccount = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("ICQ_ACCOUNT") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String icqAccount = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("AIM_ACCOUNT") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String aimAccount = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("GOOGLE_ACCOUNT") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String googleAccount = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("TIMEZONE") && root.child(0).child(1).child(0).child(i).child(0).childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0).value(0) != null) {
							String timezone = root.child(0).child(1).child(0).child(i).child(0).value(0);
						}
						if (name.equals("META_DATA")) 
						{
							
						}
					}
					// Reached only when every parse succeeded. Any exception thrown earlier skips
					// this line, and the listener gets the exception instead.
					result = placeInfo;
				} else {
					/* The service reported a failure. The status becomes the error message. */
					result = new ServiceException(status);
				}
			}
		} catch (final Throwable throwed) {
			/* Any failure is handed to the listener as the result */
			result = throwed;
		}
		// The dispatcher is asked to remove the entry for the base class's getKind() value. Only a
		// true return, meaning the request was still registered, lets the result through. A
		// request already removed elsewhere gets no callback, even after a successful fetch.
		if (resultHandler.removeRequest(super.getKind())) {
			/* Notify the listener only if the request was still registered */
			getListener().onResult(result);
		}
	}
}
