/*
 * Fetches one page of a user's places over XML-RPC and turns the reply into a Vector of
 * ResponseHolder objects, one per place entry. run builds the getPlaces request from the three
 * values given to the constructor, posts it and checks the status text. It then walks each entry's
 * named sections, filling the holder's account, profile, label, timestamps and image entries. Any
 * failure becomes the result instead: a null reply or a non-SUCCESS status gives a
 * ServiceException, and a parse or index error gives the caught Throwable. The result reaches the
 * listener only if the dispatcher's removeRequest accepts this task's kind.
 */
package unnamed;

import java.util.Vector;

public final class PlacesFetchTask
extends AbstractRpcTask {

    /**
     * Sent as the userid parameter.
     */
    private long requestedUserId;

    /**
     * Sent as num, the page size; set from the constructor's second argument.
     */
    private int pageSize;

    /**
     * Sent as the offset parameter; set from the constructor's third argument.
     */
    private int pageOffset;

    /**
     * Asked at the end of run whether the result should still be delivered.
     */
    private RequestDispatcher dispatcher;

    /**
     * Arguments map by position, not by name: queryParams is the user id, userId is the page size
     * and permissionType is the offset. requestKind and listener go to the base task.
     */
    public PlacesFetchTask(long queryParams, int userId, int permissionType, RequestDispatcher call, int requestKind, ResultListener listener) {
        super(requestKind, listener);
        requestedUserId = queryParams;
        pageSize = userId;
        pageOffset = permissionType;
        dispatcher = call;
    }

    /**
     * Runs the whole request synchronously on the calling thread and reports through the listener
     * rather than by return value. Everything inside the try, including parse errors, is caught as
     * Throwable and handed over as the result.
     */
    public final void run() {
        Object finalResult = null;
        try {
            new XmlRpcClient();
            // The fields are copied into final locals before the request text is built; run never
            // changes the task's fields.
            final long userIdentifier = requestedUserId;
            final int count = pageSize;
            // Holds the page offset and fills the offset parameter, not a limit.
            final int queryLimit = pageOffset;
            String query = null;
            StringBuffer buffer = null;
            buffer=new StringBuffer();
            // The request is one XML string with the values appended as decimal text. For user id
            // 42, size 10 and offset 0, the tail reads <param
            // name='userid'><long>42</long></param><param name='num'><int>10</int></param><param
            // name='offset'><int>0</int></param></request>.
            buffer.append("<?xml version='1.0' ?>");
            buffer.append("<request service='com:zalrano:service:user:UserService' method='getPlaces' version='1.1.0'>");
            buffer.append(new StringBuffer().append("<param name='userid'><long>").append(userIdentifier).append("</long></param>")
                    .toString());
            buffer.append(new StringBuffer().append("<param name='num'><int>").append(count).append("</int></param>").toString());
            buffer.append(new StringBuffer().append("<param name='offset'><int>").append(queryLimit).append("</int></param></request>")
                    .toString());
            query = buffer.toString();
            
            XmlResponse response = null;
            // Blocking post of the assembled request; the reply is read as an XmlResponse tree.
            XmlResponse result=XmlRpcClient.post(query);
            response=result;
            if (response == null) {
                ServiceException fail = null;
                // A fixed message marks a missing reply, whereas a server-reported failure uses
                // its status text as the message.
                fail=new ServiceException("remote xml rpc communication error");
                finalResult = fail;
            } else {
                XmlNode root = null;
                root=response.getRoot();
                String status = null;
                // The status is the text of the first child of the response element's first child.
                status = root.child(0).child(0).value(0);
                // The comparison is exact and case-sensitive, so any other text, including a
                // lower-case success, becomes a ServiceException carrying that text.
                if (!status.equals("SUCCESS")) {
                    ServiceException fail = null;
                    fail=new ServiceException(status);
                    finalResult = fail;
                } else {
                    // Created only on SUCCESS. Because any exception later in parsing replaces the
                    // whole result, a partly filled list is never delivered.
                    Vector places = new Vector();
                    String nodeName = null;
                    int maxCount = 0;
                    XmlNode value = root.child(0);
                    // The response element's second child holds the total count; if it is not
                    // numeric the parse throws and the Throwable is delivered. The count only
                    // gates the loop: a count of 3 with two listed entries still yields two
                    // places, and a count of 0 yields an empty Vector even if entries exist.
                    maxCount = Integer.parseInt(value.child(1).child(0).value(0));
                    if (maxCount > 0) {
                        // The response element's third child wraps the list, and each of its
                        // children is one place. The bound is re-read from the tree on each pass.
                        for (int x = 0; x < root.child(0).child(2).child(0).childCount(); x++) {
                            // One fresh holder per entry, appended once all its sections are read,
                            // so the Vector keeps the server's order.
                            ResponseHolder place = new ResponseHolder();
                            // each child of a place entry is one named section
                            for (int y = 0; y < root.child(0).child(2).child(0).child(x).childCount(); y++) {
                                // Sections are matched by their name with independent tests, so
                                // their order inside an entry does not matter and unknown names
                                // are passed over.
                                nodeName = root.child(0).child(2).child(0).child(x).child(y).name(0);
                                if (nodeName.equals("PLACE_SUMMARY")) {
                                    // The summary's fields sit under the section's first child,
                                    // one named node per field, each value inside that node's
                                    // first child.
                                    UserProfile2 placeProfile = new UserProfile2();
                                    // One pass per field node; fields may come in any order and
                                    // unrecognised names are ignored.
                                    for (int z = 0; z < root.child(0).child(2).child(0).child(x).child(y).child(0).childCount(); z++) {
                                        String fieldName = root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).name(0);
                                        if (fieldName.equals("ID")) {
                                            // ID has no emptiness guard: an empty or non-numeric
                                            // value throws and fails the whole fetch, not just
                                            // this place.
                                            placeProfile.setUserId(Long.parseLong(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).value(0)));
                                        }
                                        // Text fields share one guard: the value node must have
                                        // children and a non-null first value, otherwise the field
                                        // stays unset.
                                        if (fieldName.equals("NAME") && root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).childCount() > 0
                                                && root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(z).child(0).value(0) != null) {
                                            placeProfile.setUserName(root.child(0).child(2).child(0).child(x)
                                                    .child(y).child(0).child(z).child(0).value(0));
                                        }
                                        if (fieldName.equals("THUMBNAIL_URL")
                                                && root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).childCount() > 0
                                                && root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(z).child(0).value(0) != null) {
                                            // THUMBNAIL_URL fills the avatar URL of the
                                            // UserProfile2; an empty element leaves it unset.
                                            placeProfile.setAvatarUrl(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).value(0));
                                        }
                                        if (fieldName.equals("LOCATION")) {
                                            GeoLocation location = new GeoLocation();
                                            // LOCATION holds three ordered children: latitude,
                                            // longitude and an enabled flag that is true only for
                                            // the exact text TRUE. A missing or non-numeric
                                            // coordinate throws and fails the fetch.
                                            location.setLatitude(Double.parseDouble(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0)
                                                    .child(0).child(0).value(0)));
                                            location.setLongitude(Double.parseDouble(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0)
                                                    .child(1).child(0).value(0)));
                                            location.setEnabled("TRUE".equals(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).child(2)
                                                    .child(0).value(0)));
                                            placeProfile.setLocation(location);
                                        }
                                    }
                                    // Set once per PLACE_SUMMARY section; a second such section in
                                    // one entry would replace the first.
                                    place.setAccount(placeProfile);
                                }
                                // The creator summary uses the same field layout but fills a
                                // UserProfile, stored as the holder's profile.
                                if (nodeName.equals("CREATOR_SUMMARY")) {
                                    UserProfile summary = new UserProfile();
                                    for (int z = 0; z < root.child(0).child(2).child(0).child(x).child(y).child(0).childCount(); z++) {
                                        String fieldName = root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).name(0);
                                        if (fieldName.equals("USER_ID")) {
                                            // USER_ID, like the place ID, is parsed without a
                                            // guard.
                                            summary.setUserId(Long.parseLong(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).value(0)));
                                        }
                                        if (fieldName.equals("DISPLAY_NAME")
                                                && root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).childCount() > 0
                                                && root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(z).child(0).value(0) != null) {
                                            summary.setDisplayName(root.child(0).child(2).child(0).child(x)
                                                    .child(y).child(0).child(z).child(0).value(0));
                                        }
                                        // STATUS is kept as raw text on the profile.
                                        if (fieldName.equals("STATUS")
                                                && root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).childCount() > 0
                                                && root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(z).child(0).value(0) != null) {
                                            summary.setStatus(root.child(0).child(2).child(0).child(x)
                                                    .child(y).child(0).child(z).child(0).value(0));
                                        }
                                        if (fieldName.equals("THUMBNAIL_URL")
                                                && root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).childCount() > 0
                                                && root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(z).child(0).value(0) != null) {
                                            summary.setThumbnailUrl(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).value(0));
                                        }
                                        if (fieldName.equals("CURRENT_LOCATION")) {
                                            TimedLocation timedLocation = new TimedLocation();
                                            // CURRENT_LOCATION may hold several named children,
                                            // and only those named LOCATION are read. If several
                                            // appear, the last one set on the TimedLocation is
                                            // what remains.
                                            for (int locIndex = 0; locIndex < root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).childCount(); locIndex++) {
                                                String locationField = root.child(0).child(2).child(0).child(x).child(y).child(0).child(z).child(0).child(locIndex).name(0);
                                                // Children with any other name are skipped without
                                                // error.
                                                if (locationField.equals("LOCATION")) {
                                                    GeoLocation location = new GeoLocation();
                                                    location.setLatitude(Double.parseDouble(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z)
                                                            .child(0).child(locIndex).child(0).child(0).child(0).value(0)));
                                                    location.setLongitude(Double.parseDouble(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z)
                                                            .child(0).child(locIndex).child(0).child(1).child(0).value(0)));
                                                    // Same three-child coordinate layout as the place
                                                    // location, one level deeper.
                                                    location.setEnabled("TRUE".equals(root.child(0).child(2).child(0).child(x).child(y).child(0).child(z)
                                                            .child(0).child(locIndex).child(0).child(2).child(0).value(0)));
                                                    timedLocation.setLocation(location);
                                                }
                                            }
                                            // Set even when no LOCATION child was found, which
                                            // leaves an empty TimedLocation on the profile.
                                            summary.setCurrentLocation(timedLocation);
                                        }
                                    }
                                    place.setProfile(summary);
                                }
                                // Simple sections carry their value directly in their first child
                                // and use the usual non-empty guard.
                                if (nodeName.equals("FOLDER")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    String folder = root.child(0).child(2).child(0).child(x).child(y).child(0)
                                            .value(0);
                                }
                                if (nodeName.equals("DESCRIPTION")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    String description = root.child(0).child(2).child(0).child(x).child(y).child(0)
                                            .value(0);
                                    place.setLabel(description);
                                }
                                if (nodeName.equals("ADDRESS")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    String address = root.child(0).child(2).child(0).child(x).child(y).child(0)
                                            .value(0);
                                    place.setLabel(address);
                                }
                                if (nodeName.equals("PHONE")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    String address = root.child(0).child(2).child(0).child(x).child(y).child(0)
                                            .value(0);
                                    place.setLabel(address);
                                }
                                if (nodeName.equals("URL")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    String address = root.child(0).child(2).child(0).child(x).child(y).child(0)
                                            .value(0);
                                    place.setLabel(address);
                                }
                                // CATEGORY and PERMISSIONS apply the guard to, and read from, the
                                // section node itself rather than its first child.
                                if (nodeName.equals("CATEGORY")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).value(0) != null) {
                                    String category = root.child(0).child(2).child(0).child(x).child(y).value(0);
                                }
                                if (nodeName.equals("PERMISSIONS")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).value(0) != null) {
                                    String folder = root.child(0).child(2).child(0).child(x).child(y).value(0);
                                }
                                if (nodeName.equals("INAPPROPRIATE")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    // True only for the exact text TRUE; any other value reads as
                                    // false.
                                    boolean inappropriate = "TRUE"
                                            .equals(root.child(0).child(2).child(0)
                                                    .child(x).child(y).child(0).value(0));
                                }
                                if (nodeName.equals("DISTANCE")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    // The value must be a whole number, otherwise the fetch fails;
                                    // the parsed long is stored with setCreatedAt.
                                    long distance = Long.parseLong(root.child(0).child(2).child(0).child(x)
                                            .child(y).child(0).value(0));
                                    place.setCreatedAt(distance);
                                }
                                if (nodeName.equals("VIEWS")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    int views = Integer.parseInt(root.child(0).child(2).child(0).child(x)
                                            .child(y).child(0).value(0));
                                }
                                if (nodeName.equals("CREATION_DATETIME")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    // CREATION_DATETIME is parsed as a long and stored with
                                    // setUpdatedAt.
                                    long createDate = Long.parseLong(root.child(0).child(2).child(0).child(x)
                                            .child(y).child(0).value(0));
                                    place.setUpdatedAt(createDate);
                                }
                                if (nodeName.equals("MODIFICATION_DATETIME")
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).childCount() > 0
                                        && root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).value(0) != null) {
                                    long modifyDate = Long.parseLong(root.child(0).child(2).child(0).child(x)
                                            .child(y).child(0).value(0));
                                }
                                // IMAGE holds a list under its first child, and each item becomes
                                // one PersonEntry on the holder, so a section with three images
                                // adds three entries.
                                if (nodeName.equals("IMAGE")) {
                                    for (int imageIndex = 0; imageIndex < root.child(0).child(2).child(0).child(x)
                                            .child(y).child(0).childCount(); imageIndex++) {
                                        PersonEntry person = new PersonEntry();
                                        // Each attribute node is matched by name. ID is guarded
                                        // here, unlike the summary IDs, so an empty ID leaves the
                                        // entry's id unset instead of failing the fetch.
                                        for (int attrIndex = 0; attrIndex < root.child(0).child(2).child(0).child(x)
                                                .child(y).child(0).child(imageIndex).childCount(); attrIndex++) {
                                            String fieldName = root.child(0).child(2).child(0).child(x).child(y).child(0)
                                                    .child(imageIndex).child(attrIndex).name(0);
                                            if (fieldName.equals("ID")
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).childCount() > 0
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0) != null) {
                                                long id = Long
                                                        .parseLong(root.child(0).child(2).child(0).child(x)
                                                                .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0));
                                                person.setId(id);
                                            }
                                            if (fieldName.equals("THUMBNAIL_URL")
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).childCount() > 0
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0) != null) {
                                                String name = root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0);
                                                // THUMBNAIL_URL is stored with setTitle, and URL
                                                // below with setName.
                                                person.setTitle(name);
                                            }
                                            if (fieldName.equals("URL")
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).childCount() > 0
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0) != null) {
                                                String url = root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0);
                                                person.setName(url);
                                            }
                                            if (fieldName.equals("DESCRIPTION")
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).childCount() > 0
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0) != null) {
                                                String desc = root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0);
                                            }
                                            if (fieldName.equals("MIME_TYPE")
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).childCount() > 0
                                                    && root.child(0).child(2).child(0).child(x)
                                                            .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0) != null) {
                                                String mime = root.child(0).child(2).child(0).child(x)
                                                        .child(y).child(0).child(imageIndex).child(attrIndex).child(0).value(0);
                                            }
                                        }
                                        // Added even when none of its attributes matched.
                                        place.addEntry(person);
                                    }
                                }
                                if (nodeName.equals("VIDEO")) {
                                }
                                if (nodeName.equals("AUDIO")) {
                                }
                            }
                            places.addElement(place);
                        }
                    }
                    // Only a SUCCESS status reaches here, so the listener gets a Vector, possibly
                    // empty.
                    finalResult = places;
                }
            }
        } catch (Throwable e1) {
            // Catching Throwable gives the listener the exception or error itself in place of a
            // Vector.
            finalResult = e1;
        }
        // Delivery happens only when removeRequest returns true for this task's kind; on false the
        // result is dropped and no one is notified.
        if (dispatcher.removeRequest(super.getKind())) {
            // The listener runs on the same thread that ran this task.
            final ResultListener l = getListener();
            l.onResult(finalResult);
        }
    }
}
