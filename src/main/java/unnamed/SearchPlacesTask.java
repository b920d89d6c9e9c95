/*
 * Sends an advertisement lookup and a nearby-place search to the remote server as one XML
 * document, turns the reply into objects and reports them to a listener. The constructor only
 * stores the inputs. run() builds the request text, posts it with XmlRpcClient.post, and walks the
 * reply tree by child position: the first reply belongs to the advertisement request and the
 * second to the search. The listener gets one of three things: a two-element Vector whose entries
 * are each parsed data or a ServiceException, a lone ServiceException when no reply came back, or
 * whatever Throwable was raised on the way. The dispatcher passed in decides, through
 * removeRequest with the task's kind, whether the listener is told at all.
 */
package unnamed;

import java.util.Vector;

/**
 * Used by constructing it with the request values and then calling run(). The network call, the
 * parsing and the listener notification all happen on whichever thread calls run(). It reports
 * through getKind() and getListener(), which come from AbstractRpcTask.
 */
public final class SearchPlacesTask extends AbstractRpcTask {
    /**
     * The number of places to return.
     */
    private int count;
    /**
     * The offset of the first place to return relative to the first place in
     * the resultset.
     */
    private int offset;
    /**
     * The sort order sent with the search request.
     */
    private String sort;
    /**
     * The location to search around.
     */
    private GeoLocation location;
    /**
     * The result filter sent with the search request.
     */
    private String filter;
    /**
     * The ID and session ID sent with the advertisement request.
     */
    private PlaceInfo3 session;
    /**
     * The dispatcher that is asked whether the listener is to be notified.
     */
    private RequestDispatcher callback;

    /**
     * Initializes a new SearchPlacesTask instance.
     *
     * @param count The maximum number of places to return.
     * @param offset The offset of the first place to return from the first in the resultset.
     * @param sort The order of the results.
     * @param location The location to search for nearby places.
     * @param filter The result filter.
     * @param session The ID and session ID for the advertisement request.
     * @param callback The dispatcher checked before notifying the listener.
     * @param kind The request type
     * @param listener The object to be notified when the request returns
     */
    public SearchPlacesTask(int count, int offset, String sort,
            GeoLocation location, String filter, PlaceInfo3 session, RequestDispatcher callback, int kind, ResultListener listener) {
        // Hands the request type and listener to AbstractRpcTask. run() later reads them back
        // through getKind() and getListener() when it decides whether to report and whom to tell.
        super(kind, listener);
        // The values are only stored here; nothing is checked or sent until run(). A null location
        // or session therefore shows up during run() as a NullPointerException inside the try
        // block, which is caught and handed to the listener as the result.
        this.count = count;
        this.offset = offset;
        this.sort = sort;
        this.location = location;
        this.filter = filter;
        this.session = session;
        this.callback = callback;
    }

    /**
     * Retrieves advertisement data and nearby places from the remote server.
     */
    public final void run() {
        // All three start empty. By the time the try block ends, result holds exactly one value:
        // the results Vector, a ServiceException, or the caught Throwable. That single value is
        // what the listener receives.
        XmlResponse response = null;
        XmlNode root = null;
        Object result = null;
        try {
            XmlRpcClient client = new XmlRpcClient();
            // The fields are read once into final locals, and the whole request text is built from
            // these copies rather than from the fields.
            final int _count = count;
            final int _offset = offset;
            final String _sort = sort;
            final GeoLocation _location = location;
            final String _filter = filter;
            final PlaceInfo3 _session = session;
            // The request is built as plain text. Values are appended as they are, with no XML
            // escaping, so sort, filter and the session's name must not contain characters such as
            // < or & if the document is to stay well-formed. A null String is appended as the four
            // letters null.
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            // Both calls go inside one requests element, the advertisement request first and the
            // search second. The parsing below finds each reply by that same position, root child
            // 0 and root child 1. Swapping these blocks means swapping those indexes too.
            request.append("<requests>");
            // append advertisement request
            request.append("<request service='com:zalrano:service:ad:AdvertisementService' method='getAdDisplayInfoByRequest' version='1.1.0'>");
            request.append("<param name='req'>");
            request.append("<struct type='com:zalrano:service:ad:AdInfoRequest'>");
            // The session's place ID goes into the ID field and its place name into SESSION_ID,
            // each written through its text form between the type tags.
            request.append("<field name='ID'><long>").append(_session.getPlaceId()).append("</long></field>");
            request.append("<field name='SESSION_ID'><string>").append(_session.getPlaceName()).append("</string></field>");
            request.append("</struct></param>");
            request.append("</request>");
            // append search request
            request.append("<request service='com:zalrano:service:search:SearchService' method='searchPlaces' version='1.1.0'>");
            // count and offset are written as decimal text. For example, count 10 with offset 20
            // yields <int>10</int> for num and <int>20</int> for offset, asking for ten places
            // starting twenty past the first place in the result set.
            request.append("<param name='num'><int>").append(_count).append("</int></param>");
            request.append("<param name='offset'><int>").append(_offset).append("</int></param>");
            request.append("<param name='location'>");
            request.append("<struct type='com:zalrano:service:library:Location'>");
            // When the coordinate is a double, StringBuffer.append uses Double.toString. So 48.2
            // is written as 48.2, while very small or very large magnitudes come out in exponent
            // form, such as 1.0E-4.
            request.append("<field name='LATITUDE'><double>").append(
                    _location.getLatitude()).append("</double></field>");
            request.append("<field name='LONGITUDE'><double>").append(
                    _location.getLongitude()).append("</double></field>");
            // A boolean value is appended as lowercase true or false. The reply parsing below
            // treats only the exact uppercase text TRUE as true for this same field.
            request.append("<field name='FROM_ZALRANO'><boolean>").append(
                    _location.isFromZalrano()).append("</boolean></field>");
            request.append("</struct></param>");
            // The fields parameter is the fixed text ALL with no type element, unlike num and
            // offset. Sort and filter are likewise sent as bare text inside their param elements.
            request.append("<param name='fields'>ALL</param>");
            request.append("<param name='sort'>").append(_sort).append("</param>");
            request.append("<param name='filter'>").append(_filter).append("</param>");
            request.append("</request></requests>");
            // post takes the whole document as one string and returns the reply, whose root is
            // walked below; null counts as failure in the check that follows. Anything post throws
            // is caught at the end of run() and becomes the result.
            response = XmlRpcClient.post(request.toString());
            // a null response means the call failed
            if (response == null) {
                // In this case the listener gets a lone ServiceException instead of the usual
                // two-element Vector. Listeners must check the result's type before treating it as
                // a Vector.
                result = new ServiceException(
                        "remote xml rpc communication error");
            } else {
                // get the root node
                root = response.getRoot();
                // The capacity of two matches the fixed layout of the result. Element 0 is the
                // advertisement outcome and element 1 the search outcome, and each is added even
                // when it is a ServiceException.
                final Vector results = new Vector(2);
                // process the advertisement result
                Object sessionResult;
                // Each reply is read by position. Child 0 of the reply's first node holds the
                // status text, and child 1 of that node, when present, holds the payload struct.
                // Anything thrown while walking a reply that lacks these levels is caught below
                // and becomes the result.
                final String errorCode1 = root.getChild(0).getChild(0).getChild(0).getText(0);
                // The comparison is exact and case-sensitive. Any other status text, for example
                // FAILED, is wrapped in a ServiceException carrying that text.
                if (errorCode1.equals("SUCCESS")) {
                    // A child count above one means a payload follows the status node. With only
                    // the status present, the advertisement outcome is the plain string SUCCESS
                    // rather than an InviteInfo, so listeners must handle both types in element 0.
                    if (root.getChild(0).getChild(0).getChildCount() > 1) {
                        // One InviteInfo collects the recognised fields. Fields not named below
                        // are passed over, and properties no field sets keep whatever InviteInfo
                        // starts with.
                        final InviteInfo account = new InviteInfo();
                        // Each child i of the payload struct is one named field. getName(0) gives
                        // its name and its child 0 holds the value, so every name check below
                        // reads the same field node. A name that matches no check is skipped.
                        for (int i = 0; i < root.getChild(0).getChild(0).getChild(1).getChild(0).getChildCount(); i++) {
                            final String name = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getName(0);
                            if (name.equals("ID")) {
                                // The three checks make sure the field has a value node with
                                // non-null text before parsing; a field without a value leaves the
                                // user ID unset. Text that is not a whole number, for example 12a,
                                // makes Long.parseLong throw, and the whole result becomes that
                                // NumberFormatException.
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                    account.setUserId(Long.parseLong(value));
                                }
                            }
                            if (name.equals("LOCATION")) {
                                // Unlike the location inside the search results further down, this
                                // location struct is read by field name. Its order does not
                                // matter, and a coordinate the reply leaves out simply stays
                                // unset.
                                final GeoLocation profile = new GeoLocation();
                                for (int j = 0; j < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
                                    final String name1 = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getName(0);
                                    if (name1.equals("LATITUDE")) {
                                        // Double.parseDouble accepts forms such as -33.9 or 1e-3.
                                        // These reads have no presence check, so a value that is
                                        // missing or not a number throws, and the catch turns it
                                        // into the result.
                                        profile.setLatitude(Double.parseDouble(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
                                    }
                                    if (name1.equals("LONGITUDE")) {
                                        profile.setLongitude(Double.parseDouble(root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
                                    }
                                    if (name1.equals("FROM_ZALRANO")) {
                                        // Putting the literal first makes null text read as false
                                        // instead of throwing. Only the exact text TRUE gives
                                        // true; true or True read as false.
                                        profile.setFromZalrano("TRUE".equals(
                                                root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0)));
                                    }
                                }
                                // The profile is attached even when none of the three coordinate
                                // fields was found.
                                account.setProfile(profile);
                            }
                            // Text fields use the same three-step presence check as ID and set the
                            // value only when text is present, so an empty TITLE leaves the name
                            // unset.
                            if (name.equals("TITLE")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                    account.setName(value);
                                }
                            }
                            if (name.equals("DESCRIPTION")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                    account.setPhone(value);
                                }
                            }
                            if (name.equals("URL")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                    account.setEmail(value);
                                }
                            }
                            if (name.equals("URL_DISP")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                }
                            }
                            if (name.equals("MOBILE_URL_DISP")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                }
                            }
                            if (name.equals("PHONE")) {
                                final PlaceInfo2 location1 = new PlaceInfo2();
                                // The fields of this nested struct are scanned by name in the same
                                // way as the location struct above.
                                for (int j = 0; j < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount(); j++) {
                                    final String name1 = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getName(0);
                                    if (name1.equals("COUNTRY_CODE")) {
                                        if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount() > 0
                                                && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getText(0) != null) {
                                            final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getText(0);
                                            location1.setName(value);
                                        }
                                    }
                                    if (name1.equals("PHONE_NUMBER")) {
                                        if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChildCount() > 0
                                                && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getChildCount() > 0
                                                && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                                            final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(j).getChild(0).getText(0);
                                            // Long.parseLong accepts only an optional sign
                                            // followed by digits. A value holding spaces, dashes
                                            // or other characters throws, and the whole result
                                            // becomes that exception.
                                            location1.setId(Long.parseLong(value));
                                        }
                                    }
                                }
                                // Attached whether or not either recognised field was found, so
                                // the object may be empty.
                                account.setLocation(location1);
                            }
                            if (name.equals("DISTANCE")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                    final long value1 = Long.parseLong(value);
                                }
                            }
                            if (name.equals("ALT_TEXT")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getText(0);
                                }
                            }
                            if (name.equals("URL_TARGET")) {
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getText(0) != null) {
                                    final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getText(0);
                                }
                            }
                            if (name.equals("MEDIA")) {
                                // MEDIA sits one level deeper than the other fields: the field's
                                // value node wraps the struct. The guard therefore checks that
                                // this value node has children before the loop reads its child 0.
                                if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChildCount() > 0
                                        && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChildCount() > 0) {
                                    // The StringHolder collects the media URL. It is attached only
                                    // inside this guard, so a MEDIA field without a struct leaves
                                    // the media unset.
                                    final StringHolder account1 = new StringHolder();
                                    for (int j = 0; j < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChildCount(); j++) {
                                        final String name1 = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getName(0);
                                        if (name1.equals("ID")) {
                                            if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChildCount() > 0
                                                    && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount() > 0
                                                    && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0);
                                                final long value1 = Long.parseLong(value);
                                            }
                                        }
                                        if (name1.equals("SIZE")) {
                                            final ImageSize size = new ImageSize();
                                            for (int k = 0; k < root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount(); k++) {
                                                final String name2 = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChild(k).getName(0);
                                                if (name2.equals("HEIGHT")) {
                                                    final double value2 = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getNumber(0);
                                                }
                                                if (name2.equals("WIDTH")) {
                                                    final double value2 = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChild(k).getChild(0).getNumber(0);
                                                }
                                            }
                                        }
                                        if (name1.equals("URL")) {
                                            // The same three-step presence check as the outer text
                                            // fields, applied one level down. If the struct holds
                                            // more than one URL entry, the last one overwrites the
                                            // earlier ones in the holder.
                                            if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChildCount() > 0
                                                    && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount() > 0
                                                    && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0);
                                                account1.setValue(value);
                                            }
                                        }
                                        if (name1.equals("MIME_TYPE")) {
                                            if (root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChildCount() > 0
                                                    && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getChildCount() > 0
                                                    && root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(0).getChild(0).getChild(1).getChild(0).getChild(i).getChild(0).getChild(0).getChild(j).getChild(0).getText(0);
                                            }
                                        }
                                    }
                                    account.setMedia(account1);
                                }
                            }
                        }
                        // Reached only on a SUCCESS status with a payload; the filled InviteInfo
                        // becomes element 0.
                        sessionResult = account;
                    } else {
                        sessionResult = "SUCCESS";
                    }
                } else {
                    // The status text the service returned becomes the exception message, so the
                    // listener can see which code came back.
                    sessionResult = new ServiceException(errorCode1);
                }
                // Added before the search reply is read, so element 0 is the advertisement
                // outcome. An exception while parsing the search part still discards it, because
                // result is then the Throwable.
                results.addElement(sessionResult);

                // process the place search result
                Object accountResult;
                // The search reply has the same status layout at root child 1. A failed
                // advertisement status does not stop the search reply from being read.
                final String errorCode2 = root.getChild(1).getChild(0).getChild(0).getText(0);
                if (errorCode2.equals("SUCCESS")) {
                    // Starts with capacity one and grows as places are added.
                    final Vector places = new Vector(1);
                    // This count only gates the loop. A value of 0 or less gives an empty Vector
                    // without looking at the list, while a positive value lets the loop run over
                    // however many children the list in child 2 has. For example, a count of 5
                    // with three place structs gives three places. A count that is not an integer
                    // throws NumberFormatException.
                    final int placeCount = Integer.parseInt(root.getChild(1).getChild(0).getChild(1).getChild(0).getText(0));
                    if (placeCount > 0) {
                        // Child 2 of the reply holds the list, and each child i of it is one place
                        // struct whose fields are scanned by name below.
                        for (int i = 0; i < root.getChild(1).getChild(0).getChild(2).getChild(0).getChildCount(); i++) {
                            // A fresh ResponseHolder per place. It is added to the list even if
                            // none of its fields is recognised.
                            final ResponseHolder place = new ResponseHolder();
                            for (int j = 0; j < root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChildCount(); j++) {
                                final String name2 = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getName(0);
                                if (name2.equals("PLACE_SUMMARY")) {
                                    // The summary's fields fill a UserProfile2: ID, NAME,
                                    // THUMBNAIL_URL and LOCATION are recognised, and other names
                                    // are ignored.
                                    final UserProfile2 account2 = new UserProfile2();
                                    for (int k = 0; k < root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount(); k++) {
                                        final String name3 = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getName(0);
                                        if (name3.equals("ID")) {
                                            // ID is parsed with no presence check. A summary whose
                                            // ID text is missing or not a whole number throws,
                                            // which fails the whole result, including the
                                            // advertisement part.
                                            final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0);
                                            account2.setUserId(Long.parseLong(value));
                                        }
                                        if (name3.equals("NAME")) {
                                            // Text fields here are checked one level shallower
                                            // than in the advertisement part: only that the value
                                            // node has children and non-null text.
                                            if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount() > 0
                                                    && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0);
                                                account2.setUserName(value);
                                            }
                                        }
                                        if (name3.equals("THUMBNAIL_URL")) {
                                            if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount() > 0
                                                    && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0);
                                                account2.setAvatarUrl(value);
                                            }
                                        }
                                        if (name3.equals("LOCATION")) {
                                            final GeoLocation profile = new GeoLocation();
                                            // The three location values are read by position, not
                                            // by name: LATITUDE first, LONGITUDE second and
                                            // FROM_ZALRANO third. A reply that reorders or leaves
                                            // out one of them is misread or throws.
                                            profile.setLatitude(Double.parseDouble(root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChild(0).getChild(0).getText(0)));
                                            profile.setLongitude(Double.parseDouble(root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChild(1).getChild(0).getText(0)));
                                            profile.setFromZalrano("TRUE".equals(
                                                    root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChild(2).getChild(0).getText(0)));
                                            account2.setLocation(profile);
                                        }
                                    }
                                    // Attached whether or not any summary field was recognised. If
                                    // a place repeats PLACE_SUMMARY, the later one replaces the
                                    // earlier.
                                    place.setAccount(account2);
                                }
                                if (name2.equals("CREATOR_SUMMARY")) {
                                    // The creator summary fills a UserProfile. Like the place ID,
                                    // USER_ID below is parsed with no presence check, so missing
                                    // or non-numeric text throws.
                                    final UserProfile account2 = new UserProfile();
                                    for (int k = 0; k < root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount(); k++) {
                                        final String name3 = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getName(0);
                                        if (name3.equals("USER_ID")) {
                                            final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0);
                                            account2.setUserId(Long.parseLong(value));
                                        }
                                        if (name3.equals("DISPLAY_NAME")) {
                                            if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount() > 0
                                                    && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0);
                                                account2.setDisplayName(value);
                                            }
                                        }
                                        if (name3.equals("STATUS")) {
                                            if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount() > 0
                                                    && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0);
                                                account2.setStatus(value);
                                            }
                                        }
                                        if (name3.equals("THUMBNAIL_URL")) {
                                            if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount() > 0
                                                    && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0) != null) {
                                                final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getText(0);
                                                account2.setThumbnailUrl(value);
                                            }
                                        }
                                        if (name3.equals("CURRENT_LOCATION")) {
                                            // The TimedLocation receives only the LOCATION entry,
                                            // and other entries of CURRENT_LOCATION are passed
                                            // over. If several entries are named LOCATION, the
                                            // last one wins.
                                            final TimedLocation profile = new TimedLocation();
                                            for (int n = 0; n < root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount(); n++) {
                                                // The name is taken from child n of the
                                                // CURRENT_LOCATION struct, and the location is
                                                // built from the child named LOCATION.
                                                final String name4 = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChild(n).getName(0);
                                                if (name4.equals("LOCATION")) {
                                                    final GeoLocation location1 = new GeoLocation();
                                                    // The coordinates are read by position here too:
                                                    // latitude at index 0, longitude at 1 and the flag
                                                    // at 2, each inside the value node of the LOCATION
                                                    // entry.
                                                    location1.setLatitude(Double.parseDouble(root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChild(n).getChild(0).getChild(0).getChild(0).getText(0)));
                                                    location1.setLongitude(Double.parseDouble(root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChild(n).getChild(0).getChild(1).getChild(0).getText(0)));
                                                    location1.setFromZalrano("TRUE".equals(
                                                            root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChild(n).getChild(0).getChild(2).getChild(0).getText(0)));
                                                    profile.setLocation(location1);
                                                }
                                            }
                                            // Set even when no LOCATION entry was seen, which
                                            // leaves the TimedLocation without a location.
                                            account2.setLocation(profile);
                                        }
                                    }
                                    // A place can carry both a PLACE_SUMMARY and a
                                    // CREATOR_SUMMARY; each fills its own property on the holder.
                                    place.setProfile(account2);
                                }
                                if (name2.equals("FOLDER")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                    }
                                }
                                // As in PlaceFetchTask, DESCRIPTION goes to the label, ADDRESS to
                                // the description and URL to the url.
                                if (name2.equals("DESCRIPTION")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        place.setLabel(value);
                                    }
                                }
                                if (name2.equals("ADDRESS")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        place.setDescription(value);
                                    }
                                }
                                if (name2.equals("PHONE")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        place.setDescription(value);
                                    }
                                }
                                if (name2.equals("URL")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        place.setUrl(value);
                                    }
                                }
                                if (name2.equals("CATEGORY")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getText(0);
                                    }
                                }
                                if (name2.equals("PERMISSIONS")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getText(0);
                                    }
                                }
                                if (name2.equals("INAPPROPRIATE")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        "TRUE".equals(value);
                                    }
                                }
                                if (name2.equals("DISTANCE")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        final long value1 = Long.parseLong(value);
                                        // The distance, parsed as a long, is stored through
                                        // setCreatedAt. A fractional value such as "12.5" throws
                                        // NumberFormatException.
                                        place.setCreatedAt(value1);
                                    }
                                }
                                if (name2.equals("VIEWS")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        final int value1 = Integer.parseInt(value);
                                    }
                                }
                                if (name2.equals("CREATION_DATETIME")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        place.setUpdatedAt(Long.parseLong(value));
                                    }
                                }
                                if (name2.equals("MODIFICATION_DATETIME")) {
                                    if (root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                            && root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0) != null) {
                                        final String value = root.getChild(1).getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getText(0);
                                        final long value1 = Long.parseLong(value);
                                    }
                                }
                            }
                            // Places are appended in reply order, so the Vector keeps the server's
                            // ordering.
                            places.addElement(place);
                        }
                    }
                    // An empty Vector here still means success, which is distinct from the
                    // ServiceException the else branch produces.
                    accountResult = places;
                } else {
                    accountResult = new ServiceException(errorCode2);
                }
                results.addElement(accountResult);
                // Assigned only after both parts have been parsed, so the listener never sees a
                // half-filled Vector.
                result = results;
            }
        } catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions end up here. The listener must
            // be ready for any Throwable type, not only ServiceException, and any partly built
            // results are dropped.
            result = e;
        }
        // notify the listener only if the dispatcher still holds this request
        if (callback.removeRequest(getKind())) {
            // onResult runs on the thread that called run() and sits outside the try block, so an
            // exception it throws propagates out of run().
            getListener().onResult(result);
        }
    }
}
