/*
 * Runs one search request: it turns the filter fields and position into a textual query and posts
 * it as an XML request together with num and offset. It reads the reply tree purely by child
 * position. child(0).child(0) holds the status, child(0).child(1) the result count, and
 * child(0).child(2).child(0) the result groups. Each entry inside a group names its kind in
 * attribute(0). USER_SUMMARY becomes a UserProfile, PLACE_SUMMARY a UserProfile2 and POI_SUMMARY a
 * PlaceRecord, all collected in reply order. Any Throwable becomes the result instead, and the
 * result reaches the listener only while the dispatcher still reports this task's kind as active.
 */
package unnamed;

import java.util.Vector;

public final class SearchTask extends AbstractRpcTask {

    private String entityType;

    private String placeType;

    private String poiType;

    private String propertyCategory;

    private String query;

    private double longitude;

    private double latitude;

    private String distanceUnit;

    private String sortBy;

    /**
     * Sent unchanged as the request's num parameter; offset below goes out as the offset
     * parameter.
     */
    private int resultCount;

    private int offset;

    private RequestDispatcher callback;

    /**
     * Nothing is checked here; a null filter string makes run() throw, and that exception is what
     * the listener receives.
     */
    public SearchTask(String entityType, String placeType, String poiType, String propertyCategory, String query, double longitude, double latitude, String distanceUnit, String sortBy, int num,
            int offset, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.entityType = entityType;
        this.placeType = placeType;
        this.poiType = poiType;
        this.propertyCategory = propertyCategory;
        this.query = query;
        this.longitude = longitude;
        this.latitude = latitude;
        this.distanceUnit = distanceUnit;
        this.sortBy = sortBy;
        this.resultCount = num;
        this.offset = offset;
        this.callback = callback;
    }

    /**
     * Runs the search request and hands the parsed summaries (or the error) to the listener.
     */
    public void run() {
        Object result = null;
        try {
            new XmlRpcClient();
            String searchParamString;
            // builds the textual search query understood by the server
            {
                // These local copies shadow the fields of the same names for the rest of the
                // block.
                String entityType = this.entityType;
                String placeType = this.placeType;
                String poiType = this.poiType;
                String propertyCategory = this.propertyCategory;
                String query = this.query;
                double latitude = this.latitude;
                double longitude = this.longitude;
                String distanceUnit = this.distanceUnit;
                String sortBy = this.sortBy;
                String PROVIDED = "serverprovided";
                searchParamString = "";
                // When entity type is Visibility.all and place type is SCOPE_ALL, only the
                // combined clause is written, and the entity type is left out; category food gives
                // " places with (property category=food),poi with (property category=food) ".
                if (entityType.equals(Visibility.all) && placeType.equals(FilterConstants.SCOPE_ALL)) searchParamString += " places with (property category=" + propertyCategory + ")," + "poi with (property category=" + propertyCategory + ") "; else {
                    // Otherwise the entity type leads unless it is Visibility.none, then the place
                    // clause follows: the combined clause for SCOPE_ALL, nothing for SCOPE_NONE,
                    // and any other place type as it stands.
                    if (!entityType.equals(Visibility.none)) searchParamString += " " + entityType;
                    if (placeType.equals(FilterConstants.SCOPE_ALL)) searchParamString += " places with (property category=" + propertyCategory + ")," + "poi with (property category=" + propertyCategory + ") ";
                    else if (placeType.equals(FilterConstants.SCOPE_NONE) == false) searchParamString += " " + placeType;
                    if (!poiType.equals(FilterKeys.noneValue)) {
                        // Only the userIdFilter and categoryFilter values add text, both as the
                        // poi type, the category and a closing " )"; any other value adds nothing.
                        if (poiType.equals(FilterKeys.userIdFilter)) searchParamString = searchParamString + " " + poiType + " " + propertyCategory + " )"; else if (poiType.equals(FilterKeys.categoryFilter)) searchParamString = searchParamString + " " + poiType + " " + propertyCategory + " )";
                    }
                }
                // Every query ends with the position clause. For example, query cafe, longitude
                // 1.5, latitude 2.0, unit km and sort distance append ` containing "cafe" near 1.5
                // 2.0 km serverprovided sortedby distance`. An empty or null query drops only the
                // containing part, and longitude always comes before latitude.
                if (query != null && !query.equals("")) searchParamString = searchParamString + " containing \"" + query + "\"" + " near " + longitude + " " + latitude + " " + distanceUnit + " " + PROVIDED + " " + "sortedby" + " " + sortBy; else searchParamString = searchParamString + " " + "near" + " " + longitude + " " + latitude + " " + distanceUnit + " " + PROVIDED + " " + "sortedby" + " " + sortBy;
            }
            StringBuffer postRequest = new StringBuffer();
            postRequest.append("<?xml version='1.0' ?>");
            postRequest.append("<request service='com:sampleco:service:search:SearchService' method='search' version='1.1.0'>");
            // Only the query text needs escaping, because num and offset are ints.
            postRequest.append("<param name='query'><string>" + escapeXml(searchParamString) + "</string></param>");
            postRequest.append("<param name='num'><int>" + resultCount + "</int></param>");
            postRequest.append("<param name='offset'><int>" + offset + "</int></param></request>");
            // A null reply means the post itself failed, so no part of the tree is read.
            XmlResponse r_response = XmlRpcClient.post(postRequest.toString());
            if (r_response == null) result = new ServiceException("remote xml rpc communication error"); else {
                XmlNode response = r_response.getRoot();
                // Any status other than SUCCESS becomes the message of the ServiceException the
                // listener receives.
                String status = response.child(0).child(0).text(0);
                if (status.equals("SUCCESS")) {
                    Vector vpsr = new Vector(1);
                    // A count of zero or less returns an empty Vector without reading the groups;
                    // a count that is not a number throws, and that exception becomes the result.
                    int iterator = Integer.parseInt(response.child(0).child(1).child(0).text(0));
                    if (iterator > 0) {
                        // i walks the result groups and j the entries in each group. Only the
                        // three summary tags below build objects; entries with any other tag add
                        // nothing.
                        for (int i = 0; i < response.child(0).child(2).child(0).childCount(); i++) for (int j = 0; j < response.child(0).child(2).child(0).child(i).childCount(); j++) {
                            String searchRes = response.child(0).child(2).child(0).child(i).child(j).attribute(0);
                            if (searchRes.equals("TYPE")) ;
                            if (searchRes.equals("USER_SUMMARY")) {
                                UserProfile load = new UserProfile();
                                // The summary's fields sit under child(0). Each field names itself
                                // in attribute(0) and keeps its value in child(0).text(0). The
                                // childCount and null checks leave a setter uncalled when a value
                                // is missing.
                                for (int v = 0; v < response.child(0).child(2).child(0).child(i).child(j).child(0).childCount(); v++) {
                                    String userVersion = response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).attribute(0);
                                    // A USER_ID that is not a number throws, and the whole search
                                    // then ends with that exception.
                                    if (userVersion.equals("USER_ID") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setUserId(Long.parseLong(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0)));
                                    if (userVersion.equals("DISPLAY_NAME") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setDisplayName(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0));
                                    if (userVersion.equals("STATUS") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setStatus(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0));
                                    if (userVersion.equals("THUMBNAIL_URL") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setThumbnailUrl(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0));
                                    // A CURRENT_LOCATION field holds children tagged DATETIME and
                                    // LOCATION, read in any order into one TimedLocation.
                                    if (userVersion.equals("CURRENT_LOCATION")) {
                                        TimedLocation tl = new TimedLocation();
                                        for (int c = 0; c < response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount(); c++) {
                                            String locVersion = response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(c).attribute(0);
                                            if (locVersion.equals("DATETIME") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(c).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(c).child(0).text(0) != null) tl.setDatetime(Long.parseLong(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(c).child(0).text(0)));
                                            if (locVersion.equals("LOCATION")) {
                                                GeoLocation gl = new GeoLocation();
                                                // A LOCATION value has three children, in order
                                                // longitude, latitude and accuracy. Accuracy is true
                                                // only for the exact text TRUE; a missing or
                                                // non-numeric coordinate throws and fails the
                                                // search.
                                                gl.setLongitude(Double.parseDouble(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(c).child(0).child(0).child(0).text(0)));
                                                gl.setLatitude(Double.parseDouble(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(c).child(0).child(1).child(0).text(0)));
                                                gl.setAccurate("TRUE".equals(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(c).child(0).child(2).child(0).text(0)));
                                                tl.setLocation(gl);
                                            }
                                        }
                                        // This is set even when neither child was found, which
                                        // leaves an empty TimedLocation on the profile.
                                        load.setCurrentLocation(tl);
                                    }
                                }
                                // Added only after all of its fields are read, so a throw partway
                                // through adds nothing more to the list.
                                vpsr.addElement(load);
                            }
                            if (searchRes.equals("PLACE_SUMMARY")) {
                                UserProfile2 load = new UserProfile2();
                                for (int v = 0; v < response.child(0).child(2).child(0).child(i).child(j).child(0).childCount(); v++) {
                                    String userVersion = response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).attribute(0);
                                    // ID is parsed without the presence check the other fields
                                    // have, so a missing or non-numeric value throws and fails the
                                    // search.
                                    if (userVersion.equals("ID")) load.setUserId(Long.parseLong(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0)));
                                    if (userVersion.equals("NAME") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setUserName(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0));
                                    if (userVersion.equals("THUMBNAIL_URL") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setAvatarUrl(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0));
                                    if (userVersion.equals("LOCATION")) {
                                        GeoLocation gl = new GeoLocation();
                                        gl.setLongitude(Double.parseDouble(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(0).child(0).text(0)));
                                        gl.setLatitude(Double.parseDouble(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(1).child(0).text(0)));
                                        gl.setAccurate("TRUE".equals(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(2).child(0).text(0)));
                                        load.setLocation(gl);
                                    }
                                }
                                vpsr.addElement(load);
                            }
                            if (searchRes.equals("POI_SUMMARY")) {
                                // A POI summary uses the same field layout as a place summary,
                                // with ID, NAME, THUMBNAIL_URL and LOCATION.
                                PlaceRecord load = new PlaceRecord();
                                for (int v = 0; v < response.child(0).child(2).child(0).child(i).child(j).child(0).childCount(); v++) {
                                    String userVersion = response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).attribute(0);
                                    if (userVersion.equals("ID")) load.setId(Long.parseLong(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0)));
                                    if (userVersion.equals("NAME") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setName(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0));
                                    if (userVersion.equals("THUMBNAIL_URL") && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).childCount() > 0 && response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0) != null) load.setAddress(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).text(0));
                                    if (userVersion.equals("LOCATION")) {
                                        GeoLocation gl = new GeoLocation();
                                        gl.setLongitude(Double.parseDouble(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(0).child(0).text(0)));
                                        gl.setLatitude(Double.parseDouble(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(1).child(0).text(0)));
                                        gl.setAccurate("TRUE".equals(response.child(0).child(2).child(0).child(i).child(j).child(0).child(v).child(0).child(2).child(0).text(0)));
                                        load.setLocation(gl);
                                    }
                                }
                                vpsr.addElement(load);
                            }
                            if (searchRes.equals("META_DATA")) ;
                        }
                    }
                    // The Vector mixes UserProfile, UserProfile2 and PlaceRecord objects in reply
                    // order, so readers must check each element's type.
                    result = vpsr;
                } else {
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable th) {
            // Any Throwable, including index or parse errors from walking the tree, is passed on
            // as the result object.
            result = th;
        }
        // When the dispatcher no longer reports this kind as active, the result is dropped without
        // notice.
        if (this.callback.isActive(super.getKind())) getListener().onResult(result);
    }

    // escapes the characters that would break the surrounding XML element
    private static String escapeXml(String text) {
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Each character is checked once, so "a<b&c" becomes "a&lt;b&amp;c"; quotes are copied
            // as they are, since the text goes into element content.
            if (ch == '&') escaped.append("&amp;");
            else if (ch == '<') escaped.append("&lt;");
            else if (ch == '>') escaped.append("&gt;");
            else escaped.append(ch);
        }
        return escaped.toString();
    }
}
