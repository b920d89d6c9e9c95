/*
 * Builds a user-search request as an XML string, posts it through XmlRpcClient.post, and turns the
 * response tree into a Vector of PlaceInfo objects, one per result element. The response is walked
 * purely by child position. Each result's entries are matched by name and copied into PlaceInfo
 * setters or into nested UserProfile, TimedLocation and GeoLocation objects. The outcome is a
 * list, a ServiceException or any Throwable caught along the way, and it reaches the listener only
 * when the RequestDispatcher's removeRequest returns true for this task's kind.
 */
package unnamed;

import java.util.Vector;

public final class UserSearchTask extends AbstractRpcTask {
    private int numResults;
	private int offset;
	private String sortOrder;
	private GeoLocation location;
	private String searchTerm;
	/**
	 * fields, sortOrder and filter are pasted unescaped as the whole content of their param
	 * elements, so each must already be well-formed XML markup; only searchTerm passes through
	 * escapeXml.
	 */
	private String fields;
	private String filter;
	/**
	 * Consulted once, at the end of run: its removeRequest answer decides whether the listener
	 * hears the result at all.
	 */
	private RequestDispatcher tracker;
	
	/**
	 * kind and listener are handed to AbstractRpcTask; kind is read back through getKind() when
	 * the request is removed from tracker.
	 */
	public UserSearchTask(int numResults, int offset, String sortOrder, GeoLocation location, String searchTerm, String fields, String filter, RequestDispatcher tracker, int kind, ResultListener listener) {
		super(kind, listener);
        this.numResults = numResults;
		this.offset = offset;
		this.sortOrder = sortOrder;
		this.location = location;
		this.searchTerm = searchTerm;
		this.fields = fields;
		this.filter = filter;
		this.tracker = tracker;
    }
    
    // Escapes text placed inside an XML element of the request
    private static String escapeXml(String text) {
    	// A null term returns null, and string concatenation in run then writes the four letters
    	// null into the string element.
    	if (text == null) {
    		return null;
    	}
    	// Each of the five XML-special characters becomes its entity and every other character is
    	// copied as is, so a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
    	StringBuffer escaped = new StringBuffer();
    	for (int i = 0; i < text.length(); i++) {
    		char ch = text.charAt(i);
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
    			default:
    				escaped.append(ch);
    		}
    	}
    	return escaped.toString();
    }
    
    /**
     * The result is never null when delivered: every branch below assigns it, and a null status
     * string throws inside equals and is caught.
     */
    public void run() {
    	Object result = null;
    	try {
	        XmlResponse response;
	        XmlNode root;
	        new XmlRpcClient();
	        StringBuffer request = new StringBuffer();
	        request.append("<?xml version='1.0' ?>");
	        request.append("<request service='com:zalrano:service:search:SearchService' method='searchUsers' version='1.1.0'>");
	        request.append("<param name='num'><int>" + numResults + "</int></param>");
	        request.append("<param name='offset'><int>" + offset + "</int></param>");
	        request.append("<param name='location'>");
	        request.append("<struct type='com:zalrano:service:library:Location'>");
	        // location must be non-null; otherwise the NullPointerException is caught below and
	        // delivered as the result before anything is posted.
	        request.append("<field name='LATITUDE'><double>" + location.getLatitude() + "</double></field>");
	        request.append("<field name='LONGITUDE'><double>" + location.getLongitude() + "</double></field>");
	        request.append("<field name='FROM_ZALRANO'><boolean>" + location.isFromZalrano() + "</boolean></field></struct></param>");
	        request.append("<param name='searchterm'><string>" + escapeXml(searchTerm) + "</string></param>");
	        request.append("<param name='fields'>" + fields + "</param><param name='sort'>" + sortOrder + "</param><param name='filter'>" + filter + "</param></request>");
	        response = XmlRpcClient.post(request.toString());
	        // A null response is reported as a ServiceException with a fixed message; anything
	        // thrown by post goes to the catch block instead.
	        if (response == null) {
	            result = new ServiceException("remote xml rpc communication error");
	        } else {
	            root = response.getRoot();
	            // Positions under root.child(0) are fixed: child 0 holds the status text, child 1
	            // the hit count, and child 2 wraps the list of results in its own first child.
	            String status = root.child(0).child(0).text(0);
		        if (status.equals("SUCCESS")) {
		        	Vector places = new Vector();
		        	// A non-numeric count throws and ends the search. When hits is zero or less
		        	// the list is not read and an empty Vector is delivered, which
		        	// SearchResultsHandler reports with its no-places alert.
		        	int hits = Integer.parseInt(root.child(0).child(1).child(0).text(0));
		        	if (hits>0) {
		        		// The loop bound is the number of result children actually present, not
		        		// hits, so hits only decides whether the list is read.
		        		for (int i = 0; i < root.child(0).child(2).child(0).childCount(); i++) {
		        			PlaceInfo place = new PlaceInfo();
				        	// Entries are tested against the names below by separate ifs rather
				        	// than else-if, so an entry whose name matches none of them is
				        	// ignored.
				        	for (int j = 0; j < root.child(0).child(2).child(0).child(i).childCount(); j++) {
				        		String name = root.child(0).child(2).child(0).child(i).child(j).name(0);
				        		// USER_SUMMARY holds a struct in child(0) whose fields are matched
				        		// by name. A field's value is its own child(0), taken only when
				        		// that element has children and a non-null text(0); otherwise the
				        		// UserProfile keeps its default.
				        		if (name.equals("USER_SUMMARY")) {
				        			UserProfile u = new UserProfile();
				        			for (int k = 0; k < root.child(0).child(2).child(0).child(i).child(j).child(0).childCount(); k++) {
				        				String field = root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).name(0);
				        				if (field.equals("USER_ID")) {
				        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0) {
					        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null) {
					        						// Long.parseLong throws on text that is not a whole
					        						// number, which fails the whole search rather than
					        						// just this field.
					        						u.setUserId(Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)));
					        					}
					        				}
				        				}
				        				if (field.equals("DISPLAY_NAME")) {
				        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0) {
					        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null) {
					        						u.setDisplayName(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
					        					}
					        				}
					        			}
				        				if (field.equals("STATUS")) {
				        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0) {
					        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null) {
					        						u.setStatus(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
					        					}
					        				}
					        			}
				        				if (field.equals("THUMBNAIL_URL")) {
				        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0) {
					        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null) {
					        						u.setThumbnailUrl(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
					        					}
					        				}
					        			}
				        				// Unlike the scalar fields, a TimedLocation is created and
				        				// stored even when the struct has no entries, so the
				        				// profile gets a location object whenever this field name
				        				// appears.
				        				if (field.equals("CURRENT_LOCATION")) {
				        					TimedLocation l = new TimedLocation();
				        					for (int m = 0; m < root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount(); m++) {
				        						String entry = root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(m).name(0);
				        						if (entry.equals("DATETIME")) {
				        							if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(m).child(0).childCount()>0) {
						        						if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(m).child(0).text(0)!=null) {
						        							l.setDatetime(Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(m).child(0).text(0)));
						        						}
					        						}
				        						}
				        						if (entry.equals("LOCATION")) {
					        						GeoLocation g = new GeoLocation();
					        						// Location fields are read by position (latitude,
					        						// longitude, from-zalrano) and are not null-checked,
					        						// so a missing or non-numeric value throws and fails
					        						// the whole search.
					        						g.setLatitude(Double.parseDouble(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(m).child(0).child(0).child(0).text(0)));
							        				g.setLongitude(Double.parseDouble(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(m).child(0).child(1).child(0).text(0)));
							        				g.setFromZalrano("TRUE".equals(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(m).child(0).child(2).child(0).text(0)));
							        				l.setLocation(g);
							        			}
				        					}
				        					u.setCurrentLocation(l);
					        			}
				        			}
				        			place.setUser(u);
				        		}
				        		
				        		// Scalar entries like this one keep their value in child(0). The
				        		// text is parsed as a long and stored with setId, so a value such
				        		// as 1.5 throws NumberFormatException and fails the search.
				        		if (name.equals("DISTANCE")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setId(Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)));
			        					}
			        				}
			        			}
				        		// GENDER, like RELATIONSHIP below, takes its text from the entry
				        		// element itself rather than from a child value element, and
				        		// stores it with setTitle.
				        		if (name.equals("GENDER")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).text(0)!=null) {
			        						place.setTitle(root.child(0).child(2).child(0).child(i).child(j).text(0));
			        					}
			        				}
			        			}
				        		// Kept as plain text through setAddress; no date parsing happens
				        		// here.
				        		if (name.equals("BIRTHDAY")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setAddress(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("MEMBER_SINCE")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("RELATIONSHIP")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).text(0)!=null) {
			        						place.setPhone(root.child(0).child(2).child(0).child(i).child(j).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("VIEWS")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						Integer.parseInt(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("INAPPROPRIATE")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						"TRUE".equals(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("HAS_EMAIL")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						"TRUE".equals(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("DESCRIPTION")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						// The null check and the text both use child(0).
			        						place.setWebsite(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("ABOUT_ME")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setDescription(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		// URL, MOVIES, BOOKS, HOBBIES and MUSIC each pass their child(0)
				        		// text unchanged to setHours, setEmail, setPhotoUrl, setCategory
				        		// and setUrl respectively.
				        		if (name.equals("URL")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setHours(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("ABOUT_ME")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setDescription(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("OCCUPATION")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("MOVIES")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setEmail(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("BOOKS")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setPhotoUrl(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("HOBBIES")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setCategory(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		if (name.equals("MUSIC")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						place.setUrl(root.child(0).child(2).child(0).child(i).child(j).child(0).text(0));
			        					}
			        				}
			        			}
				        		// LAST_KNOWN_PLACE is laid out like USER_SUMMARY, a struct in
				        		// child(0) with named fields, and is read into a separate
				        		// UserProfile2; an ID that is not a whole number throws and ends
				        		// the search.
				        		if (name.equals("LAST_KNOWN_PLACE")) {
				        			UserProfile2 u = new UserProfile2();
				        			for (int k = 0; k < root.child(0).child(2).child(0).child(i).child(j).child(0).childCount(); k++) {
				        				String field = root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).name(0);
				        				if (field.equals("ID")) {
				        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0) {
					        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null) {
					        						u.setUserId(Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)));
					        					}
					        				}
				        				}
				        				if (field.equals("NAME")) {
				        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0) {
					        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null) {
					        						u.setUserName(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
					        					}
					        				}
					        			}
				        				if (field.equals("THUMBNAIL_URL")) {
				        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount()>0) {
					        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0)!=null) {
					        						u.setAvatarUrl(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).text(0));
					        					}
					        				}
					        			}
				        				if (field.equals("LOCATION")) {
					        				GeoLocation g = new GeoLocation();
					        				// Here the three positional fields sit directly under
					        				// the field's value element, one level shallower than
					        				// in CURRENT_LOCATION, and they are likewise read
					        				// without checks.
					        				g.setLatitude(Double.parseDouble(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(0).child(0).text(0)));
					        				g.setLongitude(Double.parseDouble(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(1).child(0).text(0)));
					        				g.setFromZalrano("TRUE".equals(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).child(2).child(0).text(0)));
				        					u.setLocation(g);
					        			}
				        			}
				        		}
				        		if (name.equals("CURRENT_LOCATION_DESCRIPTION")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("SKYPE_ACCOUNT")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("YAHOO_ACCOUNT")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("MSN_ACCOUNT")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("ICQ_ACCOUNT")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("AIM_ACCOUNT")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("GOOGLE_ACCOUNT")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		if (name.equals("TIMEZONE")) {
		        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).childCount()>0) {
			        					if (root.child(0).child(2).child(0).child(i).child(j).child(0).text(0)!=null) {
			        						root.child(0).child(2).child(0).child(i).child(j).child(0).text(0);
			        					}
			        				}
			        			}
				        		name.equals("META_DATA");
	        				}
				        	// Each result child yields exactly one PlaceInfo, even one with no
				        	// recognised entries, and list order follows the order in the
				        	// response.
				        	places.addElement(place);
		        		} 
		        	}
					// When hits is zero this is an empty Vector, not null.
					result = places;
		        } else {
		            // The non-success status text becomes the exception message, which
		            // SearchResultsHandler shows through getMessage.
		            result = new ServiceException(status);
		        }
	        }
		} catch (Throwable t) {
		    // Any exception or error from building, posting or parsing lands here. Places already
		    // built are discarded, and the throwable itself becomes the result.
		    result = t;
		}
		
		// When removeRequest returns false, the result, success or failure, is dropped without
		// reaching the listener.
		if (tracker.removeRequest(getKind())) {
        	getListener().onResult(result);
        }
    }

}
