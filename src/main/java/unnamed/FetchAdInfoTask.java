/*
 * Sends one request for an ad's display information, keyed by the place id and place name of a
 * PlaceInfo3, and turns the reply into a result for the listener. run builds the request text,
 * posts it, walks the reply tree by child indexes, and fills an InviteInfo from the named fields
 * it finds. At most one object reaches onResult, and only if the dispatcher still holds a request
 * of this task's kind. That object is a one-element Vector when a reply was parsed, or a bare
 * ServiceException or Throwable otherwise.
 */
package unnamed;

import java.util.Vector;

/**
 * Implements xml rpc call to fetch display information
 * for the specified ad.
 */
public final class FetchAdInfoTask extends AbstractRpcTask {

	/**
	 * The ad to describe; only its place id and place name are read, and only when run executes.
	 */
	private PlaceInfo3 adRequest;

	/**
	 * Dispatcher whose removeRequest, called with this task's kind, decides whether the listener
	 * is called.
	 */
	private RequestDispatcher queue;

	/**
	 * Creates an xml rpc call task to fetch display information
	 * for the specified ad.
	 * 
	 * @param adRequest
	 *            the ad to fetch display information for
	 * @param queue
	 *            the queue which the task should report to when done
	 * @param kind
	 *            the kind of request
	 * @param listener
	 *            the listener to call back on result
	 */
	public FetchAdInfoTask(PlaceInfo3 adRequest, RequestDispatcher queue,
			int kind, ResultListener listener) {

		// The superclass keeps kind and listener, which run reads back through getKind and
		// getListener at the end.
		super(kind, listener);
		this.adRequest = adRequest;
		this.queue = queue;
	}

	/**
	 * Fetches the ad's display information and delivers a vector
	 * holding the parsed ad, "SUCCESS" or an error.
	 */
	public void run() {
		// default result to null
		Object result = null;
		// Every Throwable from building, posting or parsing becomes the delivered result instead
		// of escaping the task. This covers a NumberFormatException from a malformed number and a
		// failing tree lookup.
		try {
			new XmlRpcClient();

			// get the ad request from the task
			PlaceInfo3 adRequest = this.adRequest;

			// build xml request
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version='1.0' ?>");
			// The single request is wrapped in a requests element, and the reply is read to match:
			// the status sits three levels below the root.
			buffer.append("<requests>"); 
			buffer.append("<request service=\'com:zalrano:service:ad:AdvertisementService\' method=\'getAdDisplayInfoByRequest\' version=\'1.1.0\'>"); 
			buffer.append("<param name=\'req\'>"); 
			buffer.append("<struct type=\'com:zalrano:service:ad:AdInfoRequest\'>"); 
			// The place id is sent as the ad ID and the place name as the SESSION_ID, XML-escaped.
			buffer.append("<field name=\'ID\'><long>" + adRequest.getPlaceId() + "</long></field>");
			buffer.append("<field name=\'SESSION_ID\'><string>" + MessageListRequest.escapeXml(adRequest.getPlaceName()) + "</string></field>");
			buffer.append("</struct></param>"); 
			buffer.append("</request>");
			buffer.append("</requests>");

			// submit request
			XmlResponse response = XmlRpcClient.post(buffer.toString());

			// A missing response yields a ServiceException that is not wrapped in a Vector, so
			// listeners must accept both shapes.
			if (response == null) {
				// communication error
				result = new ServiceException(
						"remote xml rpc communication error");
			} else {

				// extract status node
				XmlNode status = response.getRoot();
				
				// Capacity one: exactly one entry is added before delivery, either the parsed ad,
				// "SUCCESS" or a ServiceException.
				Vector banners = new Vector(1);

				// The status code is the first value of root, then child 0, child 0 and child 0.
				// It must equal "SUCCESS" exactly, case included; a null code throws inside the
				// try.
				String code = status.getChild(0).getChild(0).getChild(0).getValue(0);

				Object entry;

				if (code.equals("SUCCESS")) {

					// The node holding the status has more children only when a payload follows
					// it; with just the status, the entry is the plain string "SUCCESS".
					if (status.getChild(0).getChild(0).getChildCount() > 1) {

						InviteInfo info = new InviteInfo();
						
						// result1 is the payload struct. Each child is one named field, whose
						// value node is its child 0, and that node's first value is the text.
						XmlNode result1 = status.getChild(0).getChild(0).getChild(1).getChild(0);
					
						// Keys are tested with independent ifs, so unknown keys are ignored and a
						// key seen twice overwrites what its first copy set.
						for (int i = 0; i < result1.getChildCount(); i++) {
							String key = result1.getChild(i).getName(0);
							if (key.equals("ID")) {
								// The value is used only when the field has a value node, that
								// node has a child, and its text is not null; otherwise the user
								// id is left unset. Text that is present but not a number still
								// throws in parseLong and fails the whole call.
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									info
											.setUserId(Long
													.parseLong(result1
															.getChild(i)
															.getChild(0)
															.getValue(0)));
								}
							}
							// LOCATION has no presence check: its child 0 must exist, and each
							// subfield's value is read from that subfield's child 0.
							if (key.equals("LOCATION")) {
								GeoLocation location = new GeoLocation();
								// The LATITUDE and LONGITUDE values must parse as doubles or the
								// whole call fails; FROM_ZALRANO is true only for the exact text
								// TRUE.
								for (int j = 0; j < result1.getChild(i)
										.getChild(0).getChildCount(); j++) {
									String key2 = result1.getChild(i)
											.getChild(0).getChild(j).getName(0);
									if (key2.equals("LATITUDE")) {
										location
												.setLatitude(Double
														.parseDouble(result1
																.getChild(i)
																.getChild(0)
																.getChild(j)
																.getChild(0)
																.getValue(0)));
									}
									if (key2.equals("LONGITUDE")) {
										location
												.setLongitude(Double
														.parseDouble(result1
																.getChild(i)
																.getChild(0)
																.getChild(j)
																.getChild(0)
																.getValue(0)));
									}
									if (key2.equals("FROM_ZALRANO")) {
										location
												.setFromService("TRUE"
														.equals(result1
																.getChild(i)
																.getChild(0)
																.getChild(j)
																.getChild(0)
																.getValue(0)));
									}
								}

								// The GeoLocation is set even when none of its three subfields
								// appeared.
								info.setProfile(location);
							}
							// With the same presence check as ID, the TITLE text is stored as the
							// name.
							if (key.equals("TITLE")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									info
											.setName(result1.getChild(i)
													.getChild(0).getValue(0));
								}
							}
							// The DESCRIPTION text is stored through setPhone.
							if (key.equals("DESCRIPTION")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									info
											.setPhone(result1.getChild(i)
													.getChild(0).getValue(0));
								}
							}
							// The URL text is stored through setEmail.
							if (key.equals("URL")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									info
											.setEmail(result1.getChild(i)
													.getChild(0).getValue(0));
								}
							}
							if (key.equals("URL_DISP")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									String string = result1.getChild(i)
											.getChild(0).getValue(0);
								}
							}

							if (key.equals("MOBILE_URL_DISP")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									String string = result1.getChild(i)
											.getChild(0).getValue(0);
								}
							}

							// PHONE is a struct of subfields, read into a new PlaceInfo2 that is
							// set on info even if no subfield matched.
							if (key.equals("PHONE")) {
								PlaceInfo2 place = new PlaceInfo2();
								for (int j = 0; j < result1.getChild(i)
										.getChild(0).getChildCount(); j++) {
									String key2 = result1.getChild(i)
											.getChild(0).getChild(j).getName(0);
									if (key2.equals("COUNTRY_CODE")) {
										// COUNTRY_CODE text is read one level shallower than the
										// other values, from the subfield node itself, and is
										// stored through setName.
										if (result1.getChild(i).getChild(0)
												.getChild(j).getChildCount() > 0
												&& result1.getChild(i)
														.getChild(0).getChild(j)
														.getValue(0) != null) {
											place
													.setName(result1
															.getChild(i)
															.getChild(0)
															.getChild(j)
															.getValue(0));
										}
									}
									// PHONE_NUMBER text is parsed as a long and stored through
									// setId, so leading zeros drop: "0123456" becomes 123456.
									if (key2.equals("PHONE_NUMBER")) {
										if (result1.getChild(i).getChild(0)
												.getChild(j).getChildCount() > 0
												&& result1.getChild(i)
														.getChild(0).getChild(j)
														.getChild(0)
														.getChildCount() > 0
												&& result1.getChild(i)
														.getChild(0).getChild(j)
														.getChild(0).getValue(0) != null) {
											place
													.setId(Long
															.parseLong(result1
																	.getChild(i)
																	.getChild(0)
																	.getChild(j)
																	.getChild(0)
																	.getValue(0)));
										}
									}
								}
								info.setLocation(place);
							}

							if (key.equals("DISTANCE")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									Long.parseLong(result1.getChild(i)
											.getChild(0).getValue(0));
								}
							}
							if (key.equals("ALT_TEXT")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getValue(0) != null) {
									String string = result1.getChild(i)
											.getChild(0).getValue(0);
								}
							}
							if (key.equals("URL_TARGET")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getValue(0) != null) {
									String string = result1.getChild(i)
											.getValue(0);
								}
							}

							if (key.equals("MEDIA")) {
								if (result1.getChild(i).getChildCount() > 0
										&& result1.getChild(i).getChild(0)
												.getChildCount() > 0) {
									// Collects the text of the URL subfield. If several URL
									// subfields appear, the last one wins, and the holder is
									// passed to setMedia even when none was found.
									StringHolder value = new StringHolder();
									// media fields sit one level deeper
									XmlNode media = result1.getChild(i).getChild(0).getChild(0);
									// The bound walks the same node as media, so index j keeps
									// key2 and media.getChild(j) on the same subfield.
									for (int j = 0; j < result1.getChild(i)
											.getChild(0).getChild(0).getChildCount(); j++) {
										String key2 = result1.getChild(i)
												.getChild(0).getChild(0).getChild(j)
												.getName(0);
										if (key2.equals("ID")) {
											if (media.getChild(j).getChildCount() > 0
													&& media.getChild(j)
															.getChild(0)
															.getChildCount() > 0
													&& media.getChild(j)
															.getChild(0)
															.getValue(0) != null) {
												long id = Long
														.parseLong(media
																.getChild(j)
																.getChild(0)
																.getValue(0));
											}
										}
										if (key2.equals("SIZE")) {
											new ImageSize();
											for (int l = 0; l < media
													.getChild(j).getChild(0)
													.getChildCount(); l++) {
												String key4 = media
														.getChild(j)
														.getChild(0).getChild(l)
														.getName(0);
												if (key4.equals("HEIGHT")) {
													int height = media
															.getChild(j)
															.getChild(0)
															.getChild(l)
															.getChild(0)
															.getNumber(0);
												}
												if (key4.equals("WIDTH")) {
													int width = media
															.getChild(j)
															.getChild(0)
															.getChild(l)
															.getChild(0)
															.getNumber(0);
												}
											}
										}
										if (key2.equals("URL")) {
											if (media.getChild(j).getChildCount() > 0
													&& media.getChild(j)
															.getChild(0)
															.getChildCount() > 0
													&& media.getChild(j)
															.getChild(0)
															.getValue(0) != null) {
												value.setValue(media.getChild(j)
														.getChild(0).getValue(0));
											}
										}
										if (key2.equals("MIME_TYPE")) {
											if (media.getChild(j).getChildCount() > 0
													&& media.getChild(j)
															.getChild(0)
															.getChildCount() > 0
													&& media.getChild(j)
															.getChild(0)
															.getValue(0) != null) {
												String string = media
														.getChild(j).getChild(0)
														.getValue(0);
											}
										}
									}
									info.setMedia(value);
								}
							}
						}

						// Only a fully parsed payload becomes the entry; any throw above skips
						// this and the Vector entirely.
						entry = info;

					} else {
						entry = "SUCCESS";	
					}
				}
				else {
					// report status as error
					entry = new ServiceException(code);
				}
				
				banners.addElement(entry);
				result = banners;

			}
		} catch (Throwable e) {
			// return exception as result
			result = e;
		}

		// The listener is called only when removeRequest returns true for this task's kind;
		// otherwise the result, errors included, is dropped without notice.
		if (queue.removeRequest(super.getKind())) {
			// deliver result
			getListener().onResult(result);
		}

	}
}
