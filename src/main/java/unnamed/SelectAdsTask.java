package unnamed;

import java.util.Vector;

/**
 * Implements xml rpc call to select ads.
 */
public final class SelectAdsTask extends AbstractRpcTask {


	private int count;

	private String adType;

	private String formFactor;
	
	private GeoLocation location;
	
	private String category;
	
	private Vector keywords;
	
	private RequestDispatcher queue;

	/**
	 * Creates an xml rpc call task to select ads.
	 * 
	 * @param count
	 *            the number of ads to request
	 * @param adType
	 *            the ad type
	 * @param formFactor
	 *            the form factor, sent for display ads
	 * @param location
	 *            the location, may be null
	 * @param category
	 *            the category
	 * @param keywords
	 *            the keywords, may be null
	 * @param queue
	 *            the queue which the task should report to when done
	 * @param kind
	 *            the kind of request
	 * @param listener
	 *            the listener to call back on result
	 */
	public SelectAdsTask(int count, 
			String adType, 	String formFactor, GeoLocation location, String category, Vector keywords,
					RequestDispatcher queue, int kind,
					ResultListener listener) {

		super(kind, listener);
		this.count = count;
		this.adType = adType;
		this.formFactor = formFactor;
		this.location = location;
		this.category = category;
		this.keywords = keywords;
		this.queue = queue;
	}

	/**
	 * Requests ads and delivers a vector of the returned ads,
	 * "SUCCESS" when there are none, or an error.
	 */
	public void run() {
		// default result to null
		Object result = null;
		try {
			new XmlRpcClient();

			// Copies the fields into locals before building the request.
			int count = this.count;
			String adType = this.adType;
			String formFactor = this.formFactor;
			GeoLocation location = this.location;

			String category = this.category;

			Vector keywords = this.keywords;
			
			// build xml request
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version='1.0' ?>");
			buffer.append("<request service=\'com:zalrano:service:ad:AdvertisementService\' method=\'selectAds\' version=\'1.1.0\'>"); 
			buffer.append("<param name=\'req\'>"); 
			buffer.append("<struct type=\'com:zalrano:service:ad:AdRequest\'>"); 
			buffer.append("<field name=\'NUM\'><int>" + count + "</int></field>");
			// Ad type, form factor and category are inserted without escaping, so their text must
			// already be valid XML content.
			buffer.append("<field name=\'AD_TYPE\'>" + adType + "</field>");
			
			// The form factor is sent only for display ads; the match ignores case, so "display"
			// also qualifies. A null adType throws here and is returned as the result.
			if(adType.toUpperCase().equals("DISPLAY")){
				buffer.append("<field name=\'FORM_FACTOR\'>" + formFactor + "</field>");	
			} 
			
			if(location !=null){
				buffer.append("<field name=\'LOCATION\'>"); 
				buffer.append("<struct type=\'com:zalrano:service:library:Location\'>"); 
				buffer.append("<field name=\'LATITUDE\'><double>" + location.getLatitude() + "</double></field>");
				buffer.append("<field name=\'LONGITUDE\'><double>" + location.getLongitude() + "</double></field>");
				buffer.append("<field name=\'FROM_ZALRANO\'><boolean>" + location.isFromService() + "</boolean></field>");
				buffer.append("</struct></field>"); 
			}
			
			
			buffer.append("<field name=\'CATEGORY\'>" + category + "</field>");
			
			if(keywords !=null){
				buffer.append("<field name=\'KEYWORDS\'><list>"); 
				for(int i=0;i<keywords.size();i++){
					// Each keyword must be a String or the cast throws, and keywords are not
					// escaped.
					buffer.append("<string>" + (String) keywords.elementAt(i) + "</string>"); 
				}
				buffer.append("</list></field>"); 
			}
			
			buffer.append("<field name=\'REALM\'>"); 
			buffer.append("<struct type=\'com:zalrano:service:ad:Realm\'>");
			buffer.append("<field name=\'ATTRIBUTES\'><map>"); 
			buffer.append("<entry><string>CLIENT_TYPE</string><string>MOBILE</string></entry>"); 
			
			// Text link ads add search realm entries; the search query, count 10 and offset 0 are
			// sent only when a location is known.
			if(adType.toUpperCase().equals("TEXT_LINK")){
				
				buffer.append("<entry><string>PAGE</string><string>SEARCH</string></entry>"); 
				
				if(location !=null){
					buffer.append("<entry><string>SEARCH_QUERY</string>"
							+ "<string>all places with (property category=NONE) "
							+ "near " + location.getLatitude() 
							+ " " + location.getLongitude() 
							+ " serverprovided sortedby distance</string></entry>");
					buffer.append("<entry><string>SEARCH_NUM</string><string>10</string></entry>"); 
					buffer.append("<entry><string>SEARCH_OFFSET</string><string>0</string></entry>"); 
				}
			}
			
			buffer.append("</map></field>"); 
			buffer.append("</struct></field>");
			buffer.append("</struct></param>"); 
			buffer.append("</request>");

			// submit request
			XmlResponse response = XmlRpcClient.post(buffer.toString());

			if (response == null) {
				// communication error
				result = new ServiceException(
						"remote xml rpc communication error");
			} else {
				// extract status node
				XmlNode status = response.getRoot();
				// The status is read at root, child 0, child 0; a response with another shape
				// throws and that exception becomes the result.
				String code = status.getChild(0).getChild(0).getValue(0);

				if (code.equals("SUCCESS")) {

					// A second child under the first node means ad data is present; otherwise
					// success carries no ads and the plain SUCCESS string is returned.
					if (status.getChild(0).getChildCount() > 1) {
						
						Vector banners = new Vector(1);
						
						XmlNode result1 = status.getChild(0).getChild(1).getChild(0);
					
						for (int i = 0; i < result1.getChildCount(); i++) {
							UserInfo info = new UserInfo();
							XmlNode result2 = status.getChild(0).getChild(1).getChild(0).getChild(i);
							// Only ID and SESSION_ID are read; ID must parse as a long, and
							// SESSION_ID is stored as the user name.
							for (int j = 0; j < result2.getChildCount(); j++) {
								String key = result2.getChild(j).getName(0);
								if (key.equals("ID")) {
									if (result2.getChild(j).getChildCount() > 0
											&& result2.getChild(j).getChild(0)
													.getChildCount() > 0
											&& result2.getChild(j).getChild(0)
													.getValue(0) != null) {
										info
												.setUserId(Long
														.parseLong(result2
																.getChild(j)
																.getChild(0)
																.getValue(0)));
									}
								}

								if (key.equals("SESSION_ID")) {
									if (result2.getChild(j).getChildCount() > 0
											&& result2.getChild(j).getChild(0)
													.getChildCount() > 0
											&& result2.getChild(j).getChild(0)
													.getValue(0) != null) {
										info.setUserName(result2.getChild(j)
												.getChild(0).getValue(0));
									}
								}
								
							}
							banners.addElement(info);
						}
						result = banners;
					} else {
						result = "SUCCESS";	
					}
				}
				else {

					// report status as error
					result = new ServiceException(code);
				}
			}
		} catch (Throwable e) {
			// return exception as result
			result = e;
		}

		// The result reaches the listener only if the dispatcher still held this kind.
		if (queue.removeRequest(super.getKind())) {
			// deliver result
			getListener().onResult(result);
		}
	}
}
