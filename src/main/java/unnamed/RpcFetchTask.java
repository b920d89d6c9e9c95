/*
 * Sends one XML document that bundles two remote calls, an advertisement lookup filled from the
 * credentials' a() and b() values and a received-invitations query for userId, and delivers the
 * parsed reply to the listener. run builds the text, posts it with XmlRpcClient.post, then walks
 * the XmlNode tree by fixed child positions, matching struct fields by their first attribute. The
 * result is a two-slot Vector in request order: slot 0 holds an InviteInfo, the string SUCCESS or
 * a ServiceException, and slot 1 holds a Vector of entries or a ServiceException. Any throwable
 * replaces the whole result, and removeRequest on the dispatcher, called with this task's kind,
 * decides delivery.
 */
package unnamed;

import java.util.Vector;

public final class RpcFetchTask extends AbstractRpcTask {
    
    /**
     * Sent as the userid parameter of the second, invitations, request.
     */
    private long userId;
    
    /**
     * Only its a() and b() values are read, to fill the ID and SESSION_ID fields of the first
     * request.
     */
    private PlaceInfo3 credentials;
    
    /**
     * Asked once, after the result is ready, through removeRequest with this task's kind; a false
     * answer means the listener is never called.
     */
    private RequestDispatcher deliveryPolicy;
    
    /**
     * Only stores its arguments; nothing is sent until run executes.
     */
    public RpcFetchTask(long userId, PlaceInfo3 credentials, RequestDispatcher deliveryPolicy, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.credentials = credentials;
        this.deliveryPolicy = deliveryPolicy;
    }
    
    
    
    /**
     * The listener gets a plain Object and must test its type: a two-entry Vector on a parsed
     * reply, a ServiceException when post returns null, or the Throwable caught while building,
     * posting or parsing. Every path assigns result before delivery, so onResult never receives
     * null.
     */
    public final void run() {
        XmlRpcClient xmlRpcClient;
        XmlNode n;
        StringBuffer buffer;
        Object result = null;
        
        try {
            xmlRpcClient = new XmlRpcClient();
            long invitedUserId = userId;
            PlaceInfo3 session = credentials;
            // Both request elements go under one requests root, and the parsing below relies on
            // the reply listing their results in the same order: n.child(0) for the advertisement
            // call, n.child(1) for the invitations call.
            buffer = new StringBuffer();
            buffer.append("<?xml version='1.0' ?>");
            buffer.append("<requests>");
            buffer.append("<request service='com:zalrano:service:ad:AdvertisementService' method='getAdDisplayInfoByRequest' version='1.1.0'>");
            buffer.append("<param name='req'>");
            buffer.append("<struct type='com:zalrano:service:ad:AdInfoRequest'>");
            // The a() and b() values enter the XML through plain string concatenation, so their
            // string forms become the ID and SESSION_ID field contents.
            buffer.append("<field name='ID'><long>" + session.a() + "</long></field>");
            buffer.append("<field name='SESSION_ID'><string>" + session.b() + "</string></field>");
            buffer.append("</struct></param>");
            buffer.append("</request>");
            buffer.append("<request service='com:zalrano:service:user:UserService' method='getReceivedInvitations' version='1.1.0'>");
            // userId goes in as its decimal text, for example 42 becomes the text 42 inside the
            // long element.
            buffer.append("<param name='userid'><long>" + invitedUserId + "</long></param>");
            buffer.append("</request>");
            buffer.append("</requests>");
            
            // A null reply is replaced by a ServiceException, so the listener still gets a
            // non-null result; any non-null reply is then treated as an XmlResponse.
            result = XmlRpcClient.post(buffer.toString());

            if (result == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // The cast throws ClassCastException for any other reply type, and the catch below
                // turns that into the delivered result.
                n = ((XmlResponse)result).getRoot();
                // Slot 0 receives the advertisement outcome and slot 1 the invitations outcome.
                // The Vector becomes the result only after both are added, so an exception while
                // parsing either call replaces it entirely and the listener never sees half a
                // Vector.
                Vector results = new Vector(2);
                Object entry;
                
                String stateCode;
                // The first call's status text sits at child(0).child(0).child(0). SUCCESS leads
                // to parsing, and any other text becomes a ServiceException built from that exact
                // text in slot 0. equals is case-sensitive, so a lower-case success counts as a
                // failure.
                if ((stateCode = n.child(0).child(0).child(0).text(0)).equals("SUCCESS")) {
                    
                    // extract result
                    if (n.child(0).child(0).childCount() > 1) {
                        // Reached when the result node has more than one child, meaning a payload
                        // follows the status; when only the status node is present, the slot gets
                        // the plain string SUCCESS instead of an InviteInfo.
                        InviteInfo inviteInfo = new InviteInfo();
                        // Each child of the payload struct at child(1).child(0) is one field:
                        // attribute(0) gives its name and child(0) its value node. The name tests
                        // below are independent ifs, so an unknown name matches none and is
                        // skipped.
                        for (int i = 0; i < n.child(0).child(0).child(1).child(0).childCount(); i++) {
                            String fieldName;
                            
                            // fieldName is assigned in the first operand of this && chain, which
                            // always runs, so every later if in this iteration can read it. The
                            // other operands make sure the value node and its text exist before
                            // Long.parseLong runs; text such as 12a still throws
                            // NumberFormatException and ends the whole fetch.
                            if ((fieldName = n.child(0).child(0).child(1).child(0).child(i).attribute(0)).equals("ID") && n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 &&
                                    n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                inviteInfo.setUserId(Long.parseLong(n.child(0).child(0).child(1).child(0).child(i).child(0).text(0)));
                            }
                            
                            // LOCATION holds a nested struct; a GeoLocation is created and
                            // attached even if none of its fields match.
                            if (fieldName.equals("LOCATION")) {
                                GeoLocation geoLocation = new GeoLocation();
                                for (int j = 0; j < n.child(0).child(0).child(1).child(0).child(i).child(0).childCount(); j++) {
                                    String locationField;
                                    // Unlike ID, LATITUDE and LONGITUDE have no presence checks,
                                    // so any text Double.parseDouble rejects, null included,
                                    // throws, and the fetch delivers that exception instead.
                                    if ((locationField = n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).attribute(0)).equals("LATITUDE")) {
                                        geoLocation.setLatitude(Double.parseDouble(n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)));
                                    }
                                    if (locationField.equals("LONGITUDE")) {
                                        geoLocation.setLongitude(Double.parseDouble(n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)));
                                    }
                                    if (locationField.equals("FROM_ZALRANO")) {
                                        // The flag is true only for the exact text TRUE; True,
                                        // true or a null text all give false, and calling equals
                                        // on the constant avoids a NullPointerException when the
                                        // text is null.
                                        geoLocation.setFromPlatform("TRUE".equals(n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)));
                                    }
                                }
                                inviteInfo.setProfile(geoLocation);
                            }
                            
                            // The TITLE, DESCRIPTION and URL texts are stored through setName,
                            // setPhone and setEmail respectively, each only when the field has a
                            // value node with at least one child and a non-null text.
                            if (fieldName.equals("TITLE") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                inviteInfo.setName(n.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
                            }
                            
                            if (fieldName.equals("DESCRIPTION") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                inviteInfo.setPhone(n.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
                            }
                            
                            if (fieldName.equals("URL") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                inviteInfo.setEmail(n.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
                            }
                            
                            if (fieldName.equals("URL_DISP") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                n.child(0).child(0).child(1).child(0).child(i).child(0).text(0);
                            }
                            
                            if (fieldName.equals("MOBILE_URL_DISP") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                n.child(0).child(0).child(1).child(0).child(i).child(0).text(0);
                            }
                            
                            // PHONE holds a nested struct parsed into a PhoneNumber, which is
                            // attached through setLocation even when neither known field is
                            // present.
                            if (fieldName.equals("PHONE")) {
                                PhoneNumber phoneNumber = new PhoneNumber();
                                for (int j = 0; j < n.child(0).child(0).child(1).child(0).child(i).child(0).childCount(); j++) {
                                    String s3;
                                    // COUNTRY_CODE reads its text from the field node itself, one
                                    // level higher than PHONE_NUMBER, which reads from the field's
                                    // child(0). The country code is passed on as text and is not
                                    // parsed.
                                    if ((s3 = n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).attribute(0)).equals("COUNTRY_CODE") && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).text(0) != null) {
                                        phoneNumber.setCountryCode(n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).text(0));
                                    }
                                    
                                    if (s3.equals("PHONE_NUMBER") && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0) != null) {
                                        // PHONE_NUMBER is parsed as a long, so leading zeros are
                                        // dropped: the text 0123456 becomes 123456.
                                        phoneNumber.setNumber(Long.parseLong(n.child(0).child(0).child(1).child(0).child(i).child(0).child(j).child(0).text(0)));
                                    }
                                }
                                inviteInfo.setLocation(phoneNumber);
                            }
                            
                            if (fieldName.equals("DISTANCE") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                Long.parseLong(n.child(0).child(0).child(1).child(0).child(i).child(0).text(0));
                            }
                            
                            if (fieldName.equals("ALT_TEXT") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).text(0) != null) {
                                n.child(0).child(0).child(1).child(0).child(i).child(0).text(0);
                            }
                            
                            if (fieldName.equals("URL_TARGET") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).text(0) != null) {
                                n.child(0).child(0).child(1).child(0).child(i).text(0);
                            }
                            
                            // MEDIA is read two levels down, at child(0).child(0), so the guard
                            // only checks that child(0) has children; the loop then walks the
                            // fields of that inner struct.
                            if (fieldName.equals("MEDIA") && 
                                    n.child(0).child(0).child(1).child(0).child(i).childCount() > 0 && n.child(0).child(0).child(1).child(0).child(i).child(0).childCount() > 0) {
                                // Collects only the media URL; the holder is attached through
                                // setMedia even when no URL field arrives.
                                StringHolder checkURLObject = new StringHolder();
                                for (int i1 = 0; i1 < n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).childCount(); i1++) {
                                    String mediaField;
                                    // mediaField is assigned inside the first operand, so the
                                    // SIZE, URL and MIME_TYPE checks below can reuse it.
                                    if ((mediaField = n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).attribute(0)).equals("ID") && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).text(0) != null) {
                                        Long.parseLong(n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).text(0));
                                    }
                                    
                                    if (mediaField.equals("SIZE")) {
                                        ImageSize imageSize = new ImageSize();
                                        for (int i2 = 0; i2 < n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).childCount(); i2++) {
                                            String sizeField;
                                            if ((sizeField = n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).child(i2).attribute(0)).equals("HEIGHT")) {
                                                n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).child(i2).child(0).intValue(0);
                                            }
                                            if (sizeField.equals("WIDTH")) {
                                                n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).child(i2).child(0).intValue(0);
                                            }
                                        }
                                    }
                                    
                                    if (mediaField.equals("URL") && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).text(0) != null) {
                                        checkURLObject.setValue(n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).text(0));
                                    }
                                    
                                    if (mediaField.equals("MIME_TYPE") && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).childCount() > 0 && 
                                            n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).text(0) != null) {
                                        n.child(0).child(0).child(1).child(0).child(i).child(0).child(0).child(i1).child(0).text(0);
                                    }
                                }
                                inviteInfo.setMedia(checkURLObject);
                            }
                        }
                        entry = inviteInfo;
                    } else {
                        String s = "SUCCESS";
                        entry = s;
                    }
                } else {
                    // The status text itself, whatever it says, is passed to the ServiceException
                    // constructor, so the listener can tell failure codes apart.
                    String code = stateCode;
                    entry = new ServiceException(code);
                }
                
                // Slot 0 is added before the second response is touched; it reaches the listener
                // only if parsing the second call also completes.
                results.addElement(entry);
                
                // The second call's status sits at child(1).child(0).child(0), the same relative
                // position as the first call's; any text other than SUCCESS becomes a
                // ServiceException in slot 1.
                if ((stateCode = n.child(1).child(0).child(0).text(0)).equals("SUCCESS")) {
                    int k = 1;
                    // Starts with capacity 1 from the initial k and grows as entries are added.
                    Vector uidEntryList = new Vector(k);
                    // The count text at child(1).child(0).child(1).child(0) only decides whether
                    // entries are read; the loop bound is the real number of children under
                    // child(2).child(0). For example, a count of 3 with two entry nodes gives two
                    // entries, a count of 0 or below gives an empty Vector without reading
                    // child(2), and non-numeric text throws NumberFormatException.
                    k = Integer.parseInt(n.child(1).child(0).child(1).child(0).text(0));
                    
                    if (k > 0) 
                        for (int i = 0; i < n.child(1).child(0).child(2).child(0).childCount(); i++) {
                            UserIdEntry userIdEntry;
                            // One UserIdEntry is built per invitation struct and is added even
                            // when none of its fields match a known name.
                            userIdEntry = new UserIdEntry();
                            for (int j = 0; j < n.child(1).child(0).child(2).child(0).child(i).childCount(); j++) {
                                String entryField;
                                // As above, entryField is set in the first operand, so each later
                                // name test in this iteration sees it.
                                if ((entryField = n.child(1).child(0).child(2).child(0).child(i).child(j).attribute(0)).equals("INVITATION_STATE") && 
                                        n.child(1).child(0).child(2).child(0).child(i).child(j).childCount() > 0) {
                                    n.child(1).child(0).child(2).child(0).child(i).child(j).text(0);
                                }
                                
                                // SENDER_SUMMARY is parsed into a UserSummary. Its USER_ID,
                                // DISPLAY_NAME, STATUS and THUMBNAIL_URL checks confirm that the
                                // value node has a child but not that the text is non-null, so a
                                // null USER_ID text makes Long.parseLong throw
                                // NumberFormatException.
                                if (entryField.equals("SENDER_SUMMARY")) {
                                    UserSummary userProfile = new UserSummary();
                                    for (int i2 = 0; i2 < n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).childCount(); i2++) {
                                        String summaryField;
                                        if ((summaryField = n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).attribute(0)).equals("USER_ID") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).childCount() > 0) {
                                            userProfile.setUserId(Long.parseLong(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).text(0)));
                                        }
                                        
                                        if (summaryField.equals("DISPLAY_NAME") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).childCount() > 0) {
                                            userProfile.setDisplayName(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).text(0));
                                        }
                                        
                                        if (summaryField.equals("STATUS") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).childCount() > 0) {
                                            userProfile.setStatus(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).text(0));
                                        }
                                        
                                        if (summaryField.equals("THUMBNAIL_URL") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).childCount() > 0) {
                                            userProfile.setThumbnailUrl(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).text(0));
                                        }
                                        
                                        // CURRENT_LOCATION holds a struct whose LOCATION field is
                                        // read by position, not by name: latitude comes from child
                                        // 0, longitude from child 1 and the TRUE flag from child 2
                                        // of the inner struct, so the reply must keep that order.
                                        if (summaryField.equals("CURRENT_LOCATION")) {
                                            int i3 = 1;
                                            TimedLocation timedLocation = new TimedLocation();
                                            for (int i4 = 0; i4 < n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).childCount(); i4++) {
                                                String locationField;
                                                if ((locationField = n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).child(i4).attribute(0)).equals("LOCATION")) {
                                                    i3 = 1;
                                                    GeoLocation geoLocation = new GeoLocation();
                                                    // i3 is 1 here, so this line and the next read
                                                    // positions 0 and 1; a latitude text of 48.1 yields
                                                    // 48.1, while values sent in swapped order would be
                                                    // stored as swapped coordinates.
                                                    geoLocation.setLatitude(Double.parseDouble(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).child(i4).child(0).child(0).child(0).text(0)));
                                                    geoLocation.setLongitude(Double.parseDouble(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).child(i4).child(0).child(i3).child(0).text(0)));
                                                    geoLocation.setFromPlatform("TRUE".equals(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i2).child(0).child(i4).child(0).child(2).child(0).text(0)));
                                                    timedLocation.setLocation(geoLocation);
                                                }
                                            }
                                            // A TimedLocation is attached even when no LOCATION
                                            // field was found inside CURRENT_LOCATION.
                                            userProfile.setCurrentLocation(timedLocation);
                                        }
                                    }
                                    // The sender summary becomes this entry's user through
                                    // setUser.
                                    userIdEntry.setUser(userProfile);
                                }
                                
                                // RECIPIENT_SUMMARY is parsed with the same field names and
                                // positional location layout as the sender summary, but into a
                                // UserProfile.
                                if (entryField.equals("RECIPIENT_SUMMARY")) {
                                    UserProfile userProfile = new UserProfile();
                                    for (int i4 = 0; i4 < n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).childCount(); i4++) {
                                        String summaryField;
                                        if ((summaryField = n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).attribute(0)).equals("USER_ID") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).childCount() > 0) {
                                            userProfile.setUserId(Long.parseLong(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).text(0)));
                                        }
                                        
                                        if (summaryField.equals("DISPLAY_NAME") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).childCount() > 0) {
                                            userProfile.setDisplayName(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).text(0));
                                        }
                                        
                                        if (summaryField.equals("STATUS") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).childCount() > 0) {
                                            userProfile.setStatus(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).text(0));
                                        }
                                        
                                        if (summaryField.equals("THUMBNAIL_URL") && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).childCount() > 0 && 
                                                n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).childCount() > 0) {
                                            userProfile.setThumbnailUrl(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).text(0));
                                        }
                                        
                                        if (summaryField.equals("CURRENT_LOCATION")) {
                                            int i5 = 1;
                                            TimedLocation timedLocation = new TimedLocation();
                                            for (int i6 = 0; i6 < n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).childCount(); i6++) {
                                                String locationField;
                                                if ((locationField = n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).child(i6).attribute(0)).equals("LOCATION")) {
                                                    i5 = 1;
                                                    GeoLocation geoLocation = new GeoLocation();
                                                    geoLocation.setLatitude(Double.parseDouble(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).child(i6).child(0).child(0).child(0).text(0)));
                                                    geoLocation.setLongitude(Double.parseDouble(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).child(i6).child(0).child(i5).child(0).text(0)));
                                                    geoLocation.setFromPlatform("TRUE".equals(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).child(i4).child(0).child(i6).child(0).child(2).child(0).text(0)));
                                                    timedLocation.setLocation(geoLocation);
                                                }
                                            }
                                            userProfile.setCurrentLocation(timedLocation);
                                        }
                                    }
                                }
                                
                                if (entryField.equals("MESSAGE") && 
                                        n.child(1).child(0).child(2).child(0).child(i).child(j).childCount() > 0 && n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).childCount() > 0) {
                                    n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).text(0);
                                }
                                
                                // The CREATION_DATETIME text is parsed as a long and stored
                                // through setId; the guards check the nodes but not for null text,
                                // so a null text throws NumberFormatException.
                                if (entryField.equals("CREATION_DATETIME") && 
                                        n.child(1).child(0).child(2).child(0).child(i).child(j).childCount() > 0 && n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).childCount() > 0) {
                                    userIdEntry.setId(Long.parseLong(n.child(1).child(0).child(2).child(0).child(i).child(j).child(0).text(0)));
                                }
                            }
                            uidEntryList.addElement(userIdEntry);
                        }
                    // Slot 1 gets the entry list, which is empty when the count was 0 or no entry
                    // nodes existed.
                    entry = uidEntryList;
                } else {
                    entry = new ServiceException(stateCode);
                }
                
                results.addElement(entry);
                result = results;
            }
        } catch(Throwable t) {
            // Catching Throwable means errors as well as exceptions, for example a
            // NumberFormatException from a malformed number or a ClassCastException from the reply
            // cast, become the delivered result instead of escaping run.
            result = t;
        }
        
        
        
        // deliver the result only if the request is still registered
        if (deliveryPolicy.removeRequest(getKind())) {
            // onResult runs outside the try, so an exception it throws is not caught here and
            // leaves run.
            getListener().onResult(result);
        }
        
        
    }
}
