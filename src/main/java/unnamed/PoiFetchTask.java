/*
 * Fetches one point of interest by id over XML RPC and hands the parsed result to a listener. run
 * builds a request with the id, posts it and checks the response code. It then walks the field
 * elements of the reply and copies the recognised ones into a PendingRequest: the summary into a
 * PlaceRecord, the phone into a PhoneInfo and each image into a PersonEntry. Whatever run ends
 * with (the list, a ServiceException or a caught Throwable) goes to the listener only if the
 * dispatcher agrees to remove the request kind.
 */
package unnamed;

public final class PoiFetchTask extends AbstractRpcTask {
	
	/**
	 * Sent as the id parameter of the request.
	 */
	private long poiId;
	/**
	 * Decides at the end of run whether the result is delivered.
	 */
	private RequestDispatcher gate;
	
	/**
	 * Index and listener go to the base task, and run later calls getKind and getListener on it.
	 */
	public PoiFetchTask(long id,RequestDispatcher requestDispatcher,int index,ResultListener result_listener) {
		super(index,result_listener);
		poiId=id;
		gate=requestDispatcher;
		return;
	}
	
	public final void run() {
		Object result=null;
		try {
			XmlRpcClient client=new XmlRpcClient();
			long session_id=poiId;
			StringBuffer buffer=new StringBuffer();
			buffer.append(("<?xml version='1.0' ?>"));
			buffer.append(("<request service='com:zalrano:service:poi:POIService' method='getPOI' version='1.1.0'>"));
			// The id is written as decimal text, so 123 gives "<param
			// name='id'><long>123</long></param>".
			buffer.append(("<param name='id'><long>")+session_id+("</long></param>"));
			buffer.append(("</request>"));
			XmlResponse xml_response;
			String responseCode;
			// A null reply from post is reported as a ServiceException with a fixed
			// communication-error message.
			if ((xml_response=XmlRpcClient.post(buffer.toString()))==null) {
				result=new ServiceException(("remote xml rpc communication error"));
			} else {
				XmlNode responseRoot=xml_response.getRoot();
				// The code is the text of the root's first grandchild, and any value other than
				// "SUCCESS" becomes a ServiceException carrying that text.
				if ((responseCode=responseRoot.getChild(0).getChild(0).getText(0)).equals(("SUCCESS"))) {
					PendingRequest list=new PendingRequest();
					// Fields sit under root child 0, then child 1, then child 0. Every field
					// element is tested against every tag name below, and tags not listed are
					// skipped.
					for (int i=0;i<responseRoot.getChild(0).getChild(1).getChild(0).getChildCount();i++) {
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("POI_SUMMARY"))) {
							// Each POI_SUMMARY element yields a fresh PlaceRecord, which goes to
							// setCallback once its children are read.
							PlaceRecord place=new PlaceRecord();
							for (int k=0;k<responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount();k++) {
								String childName;
								// childName is set here and reused by the NAME, THUMBNAIL_URL and
								// LOCATION checks. ID text that is not a whole number throws
								// NumberFormatException, which the catch turns into the result.
								if ((childName=responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getName(0)).equals(("ID"))) place.setId(Long.parseLong(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getText(0)));
								// Text fields are copied only when the value element has children
								// and non-null text; otherwise the setter is not called.
								if (childName.equals(("NAME")) && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getText(0)!=null) place.setName(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getText(0));
								if (childName.equals(("THUMBNAIL_URL")) && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getText(0)!=null) {
									// The thumbnail URL is stored through setAddress.
									place.setAddress(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getText(0));
								}
								if (childName.equals(("LOCATION"))) {
									GeoLocation location=new GeoLocation();
									// The LOCATION value holds latitude, longitude and a precision
									// flag as its first three children, so "48.1", "11.5" and
									// "TRUE" give 48.1, 11.5 and true.
									location.setLatitude(Double.parseDouble(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getChild(0).getChild(0).getText(0)));
									location.setLongitude(Double.parseDouble(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getChild(1).getChild(0).getText(0)));
									// The comparison is case-sensitive and tolerates null: "true"
									// or a missing text gives false without an exception.
									location.setPrecise(("TRUE").equals(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getChild(2).getChild(0).getText(0)));
									place.setLocation(location);
								}
							}
							list.setCallback(place);
						}
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("DESCRIPTION"))) {
							if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount()>0) {
								if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)!=null) {
									// DESCRIPTION goes to setUri, and ADDRESS below goes to
									// setVersion.
									list.setUri(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
								}
							}
						}
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("ADDRESS"))) {
							if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount()>0) {
								if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)!=null) {
									list.setVersion(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
								}
							}
						}
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("PHONE"))) {
							// The PHONE element's children are read into a single PhoneInfo, which
							// is handed to setConnection after the loop.
							PhoneInfo phone=new PhoneInfo();
							for (int k=0;k<responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount();k++) {
								String childName;
								if ((childName=responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getName(0)).equals(("COUNTRY_CODE")) && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChildCount()>0) {
									// COUNTRY_CODE text is read from that element directly and
									// goes to setName.
									phone.setName(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getText(0));
								}
								if (childName.equals(("PHONE_NUMBER")) && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChildCount()>0 && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getChildCount()>0) {
									// PHONE_NUMBER needs a non-empty value element and is parsed
									// as a long, so a number with spaces or dashes throws and
									// fails the whole fetch.
									phone.setId(Long.parseLong(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(0).getText(0)));
								}
							}
							list.setConnection(phone);
						}
						// URL text goes to setMethod.
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("URL"))) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)!=null) list.setMethod(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("CATEGORY"))) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getText(0)!=null) {
							responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getText(0);
						}
						// DISTANCE here and CREATION_DATETIME below are parsed as longs and go to
						// setStartTime and setEndTime. A non-numeric value throws into the catch.
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("DISTANCE"))) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)!=null) list.setStartTime(Long.parseLong(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)));
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("VIEWS"))) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)!=null) {
							Integer.parseInt(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
						}
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("CREATION_DATETIME"))) {
							if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)!=null) {
								list.setEndTime(Long.parseLong(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)));
							}
						}
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("MODIFICATION_DATETIME"))) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0)!=null) {
							Long.parseLong(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0));
						}
						// Each child of an IMAGE value element is one image, so three children add
						// three PersonEntry items, even ones with no recognised fields.
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("IMAGE"))) for (int k=0;k<responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount();k++) {
							PersonEntry image=new PersonEntry();
							for (int m=0;m<responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChildCount();m++) {
								String str;
								// ID is parsed only when its value element is non-empty with
								// non-null text. THUMBNAIL_URL goes to setTitle and URL goes to
								// setName.
								if ((str=responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getName(0)).equals(("ID")) && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getChildCount()>0 && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0)!=null) {
									image.setId(Long.parseLong(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0)));
								}
								if (str.equals(("THUMBNAIL_URL")) && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0)!=null) {
									image.setTitle(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0));
								}
								if (str.equals(("URL")) && responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0)!=null) {
									image.setName(responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0));
								}
								if (str.equals(("DESCRIPTION"))) {
									if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0)!=null) {
										responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0);
									}
								}
								if (str.equals(("MIME_TYPE"))) {
									if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getChildCount()>0) if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0)!=null) {
										responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(k).getChild(m).getChild(0).getText(0);
									}
								}
							}
							list.addItem(image);
						}
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("VIDEO"))) {}
						if (responseRoot.getChild(0).getChild(1).getChild(0).getChild(i).getName(0).equals(("AUDIO"))) {}
					}
					// The list becomes the result for any "SUCCESS" reply, even if no field
					// element matched.
					result=list;
				} else {
					result=new ServiceException(responseCode);
				}
			}
		} catch (Throwable e) {
			// Any exception or error from posting or walking the tree becomes the result, so the
			// listener receives it instead of a list.
			result=e;
		}
		// When removeRequest returns false, the result is dropped and the listener is never
		// called.
		if (gate.removeRequest(super.getKind())) {
			getListener().onResult(result);
		}
	}
}
