/*
 * Builds one batched XML request holding two remote calls, posts it, and turns the reply into a
 * result for a listener. The first call asks for advertisement info keyed by the session's place
 * id and name; the second lists messages in a user's folder, with paging, sorting and an optional
 * flag filter. run() builds the XML with escapeXml for string values, posts it, then reads each
 * reply by fixed child positions in the response tree. On success the outcome is a two-element
 * Vector (ad result first, message list second); on a null post it is a ServiceException, and on
 * any thrown error it is that Throwable. The outcome reaches the listener only when the
 * dispatcher's removeRequest for this task's kind returns true.
 */
package unnamed;

import java.util.Vector;

/**
 * One task carries every request parameter, captured by the constructor; run() reads these fields
 * and never reassigns them, so running the same instance again sends an identical request.
 */
public final class MessageListRequest extends AbstractRpcTask {
	/**
	 * Sent as the list call's cursor string after escapeXml, so a null cursor goes out as the text
	 * "null".
	 */
	private String cursor;
	private String sortKey;
	private String sortOrder;
	/**
	 * When null, no filter parameter is written at all; when set, all five flags are sent,
	 * including the false ones.
	 */
	private ToggleFlags filter;
	/**
	 * Supplies the place id and place name that key the advertisement call.
	 */
	private PlaceInfo3 session;
	/**
	 * Decides at the end of run() whether the listener hears the outcome at all.
	 */
	private RequestDispatcher callback;
	private long userId;
	private long folderId;
	/**
	 * Written as an int element with no range check here; the same holds for offset.
	 */
	private int num;
	private int offset;

	/**
	 * Kind and listener go to the superclass, which run() later reads back through getKind() and
	 * getListener(). No argument is checked. A null session fails inside run()'s try and is
	 * delivered as the error, but a null callback fails after the try and throws out of run().
	 */
	public MessageListRequest(long userId, long folderId, String cursor, int num, int offset, String sortKey, String sortOrder, ToggleFlags filter, PlaceInfo3 session, RequestDispatcher callback, int kind, ResultListener listener) {
		super(kind, listener);
		this.userId = userId;
		this.folderId = folderId;
		this.cursor = cursor;
		this.num = num;
		this.offset = offset;
		this.sortKey = sortKey;
		this.sortOrder = sortOrder;
		this.filter = filter;
		this.session = session;
		this.callback = callback;
	}

	/**
	 * Gets its result in four stages: build the request text, post it, parse both replies into a
	 * Vector, then hand the single outcome object to the listener. Every failure from building
	 * through parsing collapses into that one outcome object instead of escaping the method.
	 */
	public final void run() {
		// Stays null only if nothing is assigned. Each path below sets it to a Vector, a
		// ServiceException or a Throwable.
		Object outcome = null;

		try {
			new XmlRpcClient();
			StringBuffer request;
			(request = new StringBuffer()).append("<?xml version='1.0' ?>");
			request.append("<requests>");
			request.append("<request service='com:zalrano:service:ad:AdvertisementService' method='getAdDisplayInfoByRequest' version='1.1.0'>");
			request.append("<param name='req'>");
			request.append("<struct type='com:zalrano:service:ad:AdInfoRequest'>");
			// The place id is emitted as a long; the place name goes through escapeXml, so a name
			// like "A&B" is sent as "A&amp;B".
			request.append("<field name='ID'><long>" + this.session.getPlaceId() + "</long></field>");
			request.append("<field name='SESSION_ID'><string>" + escapeXml(this.session.getPlaceName()) + "</string></field>");
			request.append("</struct></param>");
			request.append("</request>");
			request.append("<request service='com:zalrano:service:message:MessageService' method='list' version='1.1.0'>");
			request.append("<param name='userid'><long>" + this.userId + "</long></param>");
			request.append("<param name='folder_id'><long>" + this.folderId + "</long></param>");
			request.append("<param name='cursor'><string>" + escapeXml(this.cursor) + "</string></param>");
			request.append("<param name='num'><int>" + this.num + "</int></param>");
			request.append("<param name='offset'><int>" + this.offset + "</int></param>");
			// Sort key and order are appended as given, with no type element around them and
			// without escapeXml, unlike the cursor and place name.
			request.append("<param name='sort_key'>" + this.sortKey + "</param>");
			request.append("<param name='sort_order'>" + this.sortOrder + "</param>");
			// Each ToggleFlags getter feeds one wire field: visible to IS_REPLIED, enabled to
			// IS_FLAGGED, selected to IS_READ, focused to IS_FORWARDED, pressed to
			// HAS_ATTACHMENTS.
			if (this.filter != null) {
				request.append("<param name='filter'><struct type='com:zalrano:service:message:Flags'>");
				// Concatenating a boolean with "" yields "true" or "false", and toUpperCase makes
				// it "TRUE" or "FALSE", the spelling the parser below also checks for.
				request.append("<field name='IS_REPLIED'><boolean>" + ("" + this.filter.getVisible()).toUpperCase() + "</boolean></field>");
				request.append("<field name='IS_FLAGGED'><boolean>" + ("" + this.filter.getEnabled()).toUpperCase() + "</boolean></field>");
				request.append("<field name='IS_READ'><boolean>" + ("" + this.filter.getSelected()).toUpperCase() + "</boolean></field>");
				request.append("<field name='IS_FORWARDED'><boolean>" + ("" + this.filter.getFocused()).toUpperCase() + "</boolean></field>");
				request.append("<field name='HAS_ATTACHMENTS'><boolean>" + ("" + this.filter.getPressed()).toUpperCase() + "</boolean></field>");
				request.append("</struct></param>");
			}

			request.append("</request>");
			request.append("</requests>");
			XmlResponse response;
			// A null response is not thrown. It becomes a ServiceException outcome, and the
			// listener still gets it through the gate at the end.
			if ((response = XmlRpcClient.post(request.toString())) == null) {
				outcome = new ServiceException("remote xml rpc communication error");
			} else {
				// The parser assumes a fixed layout. Root child i is the reply to request i, its
				// child 0 is the body, the body's child 0 holds the status text and child 1 onward
				// hold the payload. Any deviation throws and is caught below.
				XmlNode root = response.getRoot();
				// Declared as Object and cast at each add. Capacity 2 matches the two replies,
				// which are always added ad first, messages second.
				Object results = new Vector(2);
				String status;
				Object result;
				// first response: advertisement info
				if ((status = root.getChild(0).getChild(0).getChild(0).getText(0)).equals("SUCCESS")) {
					// A successful reply with only the status child yields the plain string
					// "SUCCESS" as the ad result. With a payload child, the struct is parsed into
					// an InviteInfo.
					if (root.getChild(0).getChild(0).getChildCount() > 1) {
						InviteInfo invite = new InviteInfo();

						// Walks the fields of the struct at payload child 0. Each field's name is
						// its attribute 0 and its value text is under child 0. Unrecognised names
						// fall through every test and are skipped.
						for(int fieldIndex = 0; fieldIndex < root.getChild(0).getChild(0).getChild(1).getChild(0).getChildCount(); ++fieldIndex) {
							String fieldName;
							// The guard checks that the field and its value node have children and
							// that the text is non-null before parsing. Non-numeric text still
							// throws NumberFormatException, and the catch turns the whole outcome
							// into that exception.
							if ((fieldName = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getAttribute(0)).equals("ID") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								invite.setUserId(Long.parseLong(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0)));
							}

							// Unlike the guarded fields, LOCATION opens its struct with no
							// child-count check, so an empty LOCATION field throws and aborts the
							// parse. Its parts are matched by attribute 0: two become doubles via
							// parseDouble, and the third is true only for the exact text "TRUE".
							if (fieldName.equals("LOCATION")) {
								GeoLocation location = new GeoLocation();

								for(int partIndex = 0; partIndex < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount(); ++partIndex) {
									String partName;
									if ((partName = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getAttribute(0)).equals("LATITUDE")) {
										location.setLatitude(Double.parseDouble(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChild(0).getText(0)));
									}

									if (partName.equals("LONGITUDE")) {
										location.setLongitude(Double.parseDouble(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChild(0).getText(0)));
									}

									if (partName.equals("FROM_ZALRANO")) {
										location.setFromZalrano("TRUE".equals(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChild(0).getText(0)));
									}
								}

								// The parsed location is stored with setProfile; parts that were
								// missing keep whatever defaults GeoLocation starts with.
								invite.setProfile(location);
							}

							// TITLE is stored through setName; the next two fields follow the same
							// guard, with DESCRIPTION going to setPhone and URL to setEmail.
							if (fieldName.equals("TITLE") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								invite.setName(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0));
							}

							if (fieldName.equals("DESCRIPTION") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								invite.setPhone(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0));
							}

							if (fieldName.equals("URL") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								invite.setEmail(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0));
							}

							if (fieldName.equals("URL_DISP") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0);
							}

							if (fieldName.equals("MOBILE_URL_DISP") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0);
							}

							// PHONE holds a struct of parts. COUNTRY_CODE takes its text straight
							// from the part node (getText on the part itself), while PHONE_NUMBER
							// reads it from the part's child 0 and parses it as a long.
							if (fieldName.equals("PHONE")) {
								PhoneNumber phone = new PhoneNumber();

								for(int partIndex = 0; partIndex < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount(); ++partIndex) {
									String partName;
									if ((partName = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getAttribute(0)).equals("COUNTRY_CODE") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getText(0) != null) {
										phone.setName(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getText(0));
									}

									if (partName.equals("PHONE_NUMBER") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChild(0).getText(0) != null) {
										phone.setId(Long.parseLong(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(partIndex).getChild(0).getText(0)));
									}
								}

								// The PhoneNumber is attached with setLocation even when neither
								// part matched.
								invite.setLocation(phone);
							}

							if (fieldName.equals("DISTANCE") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								Long.parseLong(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0));
							}

							if (fieldName.equals("ALT_TEXT") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0) != null) {
								root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getText(0);
							}

							if (fieldName.equals("URL_TARGET") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getText(0) != null) {
								root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getText(0);
							}

							// MEDIA sits one level deeper than the other structs, at value child 0
							// then child 0 again, and the guard only checks the first two of those
							// levels.
							if (fieldName.equals("MEDIA") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChildCount() > 0) {
								StringHolder media = new StringHolder();

								for(int mediaIndex = 0; mediaIndex < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChildCount(); ++mediaIndex) {
									String mediaName;
									if ((mediaName = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getAttribute(0)).equals("ID") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getText(0) != null) {
										Long.parseLong(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getText(0));
									}

									if (mediaName.equals("SIZE")) {
										new ImageSize();

										for(int sizeIndex = 0; sizeIndex < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getChildCount(); ++sizeIndex) {
											String sizeName;
											if ((sizeName = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getChild(sizeIndex).getAttribute(0)).equals("HEIGHT")) {
												root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getChild(sizeIndex).getChild(0).getIntValue(0);
											}

											if (sizeName.equals("WIDTH")) {
												root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getChild(sizeIndex).getChild(0).getIntValue(0);
											}
										}
									}

									// Only the URL part reaches the holder, through setValue. If
									// several URL parts appear, the last one wins.
									if (mediaName.equals("URL") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getText(0) != null) {
										media.setValue(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getText(0));
									}

									if (mediaName.equals("MIME_TYPE") && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getText(0) != null) {
										root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(fieldIndex).getChild(0).getChild(0).getChild(mediaIndex).getChild(0).getText(0);
									}
								}

								// Attached even when no URL part was present, in which case the
								// holder keeps its initial state.
								invite.setMedia(media);
							}
						}

						// One InviteInfo per reply, filled only from the fields that matched.
						result = invite;
					} else {
						result = "SUCCESS";
					}
				} else {
					result = new ServiceException(status);
				}

				((Vector)results).addElement(result);
				// second response: message list
				if ((status = root.getChild(1).getChild(0).getChild(0).getText(0)).equals("SUCCESS")) {
					// Starts with capacity 1 and grows as messages are added; it is returned empty
					// when the total is zero or negative.
					Vector messages = new Vector(1);
					int total;
					// The total at payload child 0 only decides whether the list is read at all;
					// non-numeric text throws. The loop count comes from the actual entries under
					// body child 3, so a total of 5 with 3 entries yields 3 messages.
					if ((total = Integer.parseInt(root.getChild(1).getChild(0).getChild(1).getChild(0).getText(0))) > 0) {
						for(int messageIndex = 0; messageIndex < root.getChild(1).getChild(0).getChild(3).getChild(0).getChildCount(); ++messageIndex) {
							// Each entry becomes a Place. ID goes to setKey, SUBJECT to
							// setAddress, FROM_USERID to setUpdated, FROM_DISPLAY_NAME to setName,
							// FROM_ACCOUNT_IMAGE to setUrl, and RECEIVED_DATE to setRank, the
							// numeric ones via Long.parseLong.
							Place message = new Place();

							for(int fieldIndex = 0; fieldIndex < root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChildCount(); ++fieldIndex) {
								String fieldName;
								if ((fieldName = root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getAttribute(0)).equals("ID") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									message.setKey(Long.parseLong(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0)));
								}

								if (fieldName.equals("SUBJECT") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									message.setAddress(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0));
								}

								if (fieldName.equals("TO_USERID") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									Long.parseLong(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0));
								}

								if (fieldName.equals("TO_DISPLAY_NAME") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0);
								}

								if (fieldName.equals("TO_ACCOUNT_IMAGE") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0);
								}

								if (fieldName.equals("FROM_USERID") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									message.setUpdated(Long.parseLong(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0)));
								}

								if (fieldName.equals("FROM_DISPLAY_NAME") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									message.setName(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0));
								}

								if (fieldName.equals("FROM_ACCOUNT_IMAGE") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									message.setUrl(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0));
								}

								if (fieldName.equals("FLAGS")) {
									ToggleFlags flags = new ToggleFlags();

									for(int flagIndex = 0; flagIndex < root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount(); ++flagIndex) {
										String flagName;
										if ((flagName = root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getAttribute(0)).equals("IS_REPLIED") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0) != null) {
											flags.setVisible("TRUE".equals(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0)));
										}

										if (flagName.equals("IS_FLAGGED") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0) != null) {
											flags.setEnabled("TRUE".equals(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0)));
										}

										if (flagName.equals("IS_READ") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0) != null) {
											flags.setSelected("TRUE".equals(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0)));
										}

										if (flagName.equals("IS_FORWARDED") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0) != null) {
											flags.setFocused("TRUE".equals(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0)));
										}

										if (flagName.equals("HAS_ATTACHMENTS") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0) != null) {
											flags.setPressed("TRUE".equals(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChild(flagIndex).getChild(0).getText(0)));
										}
									}
								}

								if (fieldName.equals("MIME_TYPE") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0);
								}

								if (fieldName.equals("RECEIVED_DATE") && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getChildCount() > 0 && root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0) != null) {
									message.setRank(Long.parseLong(root.getChild(1).getChild(0).getChild(3).getChild(0).getChild(messageIndex).getChild(fieldIndex).getChild(0).getText(0)));
								}
							}

							// Added even when none of its fields matched, so the vector size
							// always equals the number of entries walked.
							messages.addElement(message);
						}
					}

					// The vector keeps the response order of the entries; nothing here re-sorts
					// them.
					result = messages;
				} else {
					result = new ServiceException(status);
				}

				((Vector)results).addElement(result);
				// Set only after both slots are filled, so a throw midway never delivers a partial
				// Vector.
				outcome = results;
			}
		} catch (Throwable error) {
			// Catches every Throwable, including runtime errors from malformed trees and failed
			// number parsing. The listener therefore gets an error object instead of a thrown
			// exception, and anything parsed before the error is dropped.
			outcome = error;
		}

		// Runs outside the try, so an exception from removeRequest propagates out of run(). When
		// it returns false, the outcome is silently dropped.
		if (this.callback.removeRequest(this.getKind())) {
			// The listener receives a plain Object and must test its type. It may be a Vector, a
			// ServiceException or another Throwable.
			this.getListener().onResult(outcome);
		}

	}

	// Escapes XML special characters in a value placed inside a string element.
	static String escapeXml(Object value) {
		// String.valueOf turns a null argument into the four characters "null", so null input
		// never throws here.
		String text = String.valueOf(value);
		// Sized to the input length; the buffer grows when entities expand it, since each one is
		// four to six characters.
		StringBuffer escaped = new StringBuffer(text.length());
		for (int index = 0; index < text.length(); ++index) {
			char ch = text.charAt(index);
			// Each character is handled on its own, so "a<b & 'c'" becomes "a&lt;b &amp;
			// &apos;c&apos;", and text already holding "&amp;" comes out as "&amp;amp;".
			switch (ch) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			// Every character other than these five, control characters included, is copied
			// unchanged.
			default:
				escaped.append(ch);
			}
		}
		// Returns a new string even when nothing was replaced; the input is never modified.
		return escaped.toString();
	}
}
