/*
 * Asks the user service for the invitations a user has received and hands back a Vector of parsed
 * entries. The constructor only stores the user id and the request gate, and passes the request
 * type and listener to the base class. run builds the XML request, executes it synchronously,
 * walks the response tree by fixed child positions, and fills one UserIdEntry per invitation
 * element. Every failure becomes the result rather than escaping: a missing response, a
 * non-SUCCESS code, or any Throwable raised while parsing. The listener sees that result only if
 * the gate's removeRequest returns true for this request type.
 */
package unnamed;

import java.util.Vector;

/**
 * This class fetches the list of received invitations.
 */
public final class ReceivedInvitationsTask extends BaseTask
{
    /**
     * Sent as the userid long parameter and appended in decimal, so 42 becomes <long>42</long>.
     */
    private long        userId;
    /**
     * The gate consulted at the end of run; its removeRequest decides whether the listener is told
     * anything.
     */
    private RequestGate listener2;

    /**
     * Constructor.
     *
     * @param userId
     *            the caller's user id
     * @param listener2
     *            the request gate to report completion to
     * @param requestType
     *            this operation's request type
     * @param l
     *            the object to call onResult on when finished
     */
    public ReceivedInvitationsTask(long userId, RequestGate listener2, int requestType, ResultListener l) {
        // The request type and listener are kept by BaseTask, and run reads them back through
        // getRequestType and getListener.
        super(requestType, l);

        this.userId = userId;
        this.listener2 = listener2;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Holds what the listener will receive: a Vector on success, an ErrorResult for a null
        // response or failure code, or the caught Throwable.
        Object result = null;
        try {
            // Here is the real URL-specific code. First we make the XML/RPC
            // request.
            new XmlRpcClient();
            // The request is plain text. userId is a long, so nothing here needs XML escaping.
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:user:UserService' method='getReceivedInvitations' version='1.1.0'>");
            request.append(new StringBuffer().append("<param name='userid'><long>").append(userId).append("</long></param>")
                .toString());
            // Closes the request element opened above. Unlike the other tasks, this request has
            // only the userid parameter.
            request.append("</request>");
            // The execute call is synchronous, waiting on the response.
            XmlRpcResponse xmlrpcresp = XmlRpcClient.execute(request.toString());
            // A null response from execute is reported as a communication ErrorResult, and no tree
            // walking is attempted.
            if (xmlrpcresp == null) {
                result = new ErrorResult("remote xml rpc communication error");
            }
            else {
                // The fixed positions below assume this shape: the return code is read from child
                // 0 of child 0, the invitation count from the first child of child 1, and the
                // invitations are the children of the first child of child 2. If a response has
                // another shape, whatever error these lookups raise is caught below and delivered
                // as the result.
                XmlElement root = xmlrpcresp.getMainNode();
                String returnCode = root.getChild(0).getChild(0).getValue(0);
                // Matching is case-sensitive. Any other code, including "success", becomes an
                // ErrorResult carrying that code.
                if (returnCode.equals("SUCCESS")) {
                    //
                    // Parse the result.
                    //
                    Vector vUser = new Vector(1);
                    // Parsed with Integer.parseInt, so non-numeric text throws
                    // NumberFormatException, which the catch turns into the result. The count only
                    // gates the loop: the number of entries comes from the child count of the list
                    // node, so a count of 3 with 2 invitation children yields 2 entries.
                    int numUser = Integer.parseInt(root.getChild(0).getChild(1).getChild(0).getValue(0));

                    // A count of 0 or less skips the list entirely and delivers an empty Vector,
                    // which is still a success.
                    if (numUser > 0) {
                        // One UserIdEntry is built per invitation child i. It is added to the
                        // vector even if none of its fields matched a known name.
                        for (int i = 0; i < root.getChild(0).getChild(2).getChild(0).getChildCount(); i++) {
                            UserIdEntry userid = new UserIdEntry();

                            // The fields of invitation i are matched by element name, so their
                            // order in the response does not matter, and unknown names fall
                            // through every check.
                            for (int j = 0; j < root.getChild(0).getChild(2).getChild(0).getChild(i)
                                    .getChildCount(); j++) {
                                String name = root.getChild(0).getChild(2).getChild(0).getChild(i)
                                    .getChild(j).getName(0);
                                if (name.equals("INVITATION_STATE") &&
                                        root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                            .getChildCount() > 0) {
                                    root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getValue(0);
                                }

                                // The sender's fields are the children of this element's first
                                // child, each told apart by its own name k.
                                if (name.equals("SENDER_SUMMARY")) {
                                    UserSummary userS = new UserSummary();

                                    for (int k = 0; k < root.getChild(0).getChild(2).getChild(0).getChild(i)
                                            .getChild(j).getChild(0).getChildCount(); k++) {
                                        String summaryName = root.getChild(0).getChild(2).getChild(0).getChild(i)
                                            .getChild(j).getChild(0).getChild(k).getName(0);

                                        if (summaryName.equals("USER_ID")) {
                                            // A field is read only when it has a child that itself
                                            // has children, and the value comes from that first
                                            // child. An element with no content therefore leaves
                                            // the summary's default in place.
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                // Long.parseLong throws on non-numeric or
                                                // out-of-range text, such as anything above
                                                // 9223372036854775807. The throw abandons the whole
                                                // list, and the exception reaches the listener as
                                                // the result.
                                                userS.setUserId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getValue(0)));
                                            }
                                        }

                                        // The display name, status and thumbnail URL use the same
                                        // two-level presence check and are stored as the raw text.
                                        if (summaryName.equals("DISPLAY_NAME")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                userS.setDisplayName(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                            }
                                        }

                                        if (summaryName.equals("STATUS")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                userS.setStatus(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                            }
                                        }

                                        if (summaryName.equals("THUMBNAIL_URL")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                userS.setThumbnailUrl(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                            }
                                        }

                                        if (summaryName.equals("CURRENT_LOCATION")) {
                                            // A fresh LocationList is attached to the summary even
                                            // when no LOCATION child is found.
                                            LocationList ll = new LocationList();

                                            // Walks the children of the field's first child and
                                            // keeps only those named LOCATION. There is no
                                            // presence check here, unlike the plain fields above.
                                            for (int l = 0; l < root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getChildCount(); l++) {
                                                String locationName = root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getName(0);
                                                if (locationName.equals("LOCATION")) {
                                                    GeoLocation loc = new GeoLocation();
                                                    // Within the first child of a LOCATION element,
                                                    // child 0 holds the latitude, child 1 the longitude
                                                    // and child 2 the fixed flag, each read one level
                                                    // deeper. Double.parseDouble throws on malformed
                                                    // text, which ends the parse.
                                                    loc.setLatitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                        .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getChild(0).getChild(0).getChild(0).getValue(0)));
                                                    loc.setLongitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                        .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getChild(0).getChild(1).getChild(0).getValue(0)));
                                                    // "TRUE".equals is case-sensitive and tolerates
                                                    // null, so "true" or a null value gives false.
                                                    loc.setFixed("TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                        .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getChild(0).getChild(2).getChild(0).getValue(0)));

                                                    ll.setLocation(loc);
                                                }
                                            }
                                            userS.setCurrentLocation(ll);
                                        }
                                    }

                                    // Attaches the sender summary to the entry for invitation i.
                                    userid.setUser(userS);
                                }

                                // The recipient summary is read with exactly the same field rules
                                // and tree positions as the sender summary.
                                if (name.equals("RECIPIENT_SUMMARY")) {
                                    UserSummary userS = new UserSummary();

                                    for (int k = 0; k < root.getChild(0).getChild(2).getChild(0).getChild(i)
                                            .getChild(j).getChild(0).getChildCount(); k++) {
                                        String summaryName = root.getChild(0).getChild(2).getChild(0).getChild(i)
                                            .getChild(j).getChild(0).getChild(k).getName(0);

                                        if (summaryName.equals("USER_ID")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                userS.setUserId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getValue(0)));
                                            }
                                        }

                                        if (summaryName.equals("DISPLAY_NAME")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                userS.setDisplayName(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                            }
                                        }

                                        if (summaryName.equals("STATUS")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                userS.setStatus(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                            }
                                        }

                                        if (summaryName.equals("THUMBNAIL_URL")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                    .getChild(0).getChild(k).getChild(0).getChildCount() > 0) {
                                                userS.setThumbnailUrl(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                            }
                                        }

                                        if (summaryName.equals("CURRENT_LOCATION")) {
                                            LocationList ll = new LocationList();

                                            for (int l = 0; l < root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getChildCount(); l++) {
                                                String locationName = root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                    .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getName(0);
                                                if (locationName.equals("LOCATION")) {
                                                    GeoLocation loc = new GeoLocation();
                                                    loc.setLatitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                        .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getChild(0).getChild(0).getChild(0).getValue(0)));
                                                    loc.setLongitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                        .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getChild(0).getChild(1).getChild(0).getValue(0)));
                                                    loc.setFixed("TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(i)
                                                        .getChild(j).getChild(0).getChild(k).getChild(0).getChild(l).getChild(0).getChild(2).getChild(0).getValue(0)));

                                                    ll.setLocation(loc);
                                                }
                                            }
                                            userS.setCurrentLocation(ll);
                                        }
                                    }
                                }

                                if (name.equals("MESSAGE")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChildCount() > 0 &&
                                            root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                .getChild(0).getChildCount() > 0) {
                                        root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                            .getChild(0).getValue(0);
                                    }
                                }

                                if (name.equals("CREATION_DATETIME")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChildCount() > 0 &&
                                            root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j)
                                                .getChild(0).getChildCount() > 0) {
                                        // The entry's id is taken from the creation datetime
                                        // element, with the same two-level presence check. Text
                                        // 1234 sets id 1234, while non-numeric text throws and
                                        // ends the parse.
                                        userid.setId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getValue(0)));
                                    }
                                }
                            }
                            // Entries are added in response order, so index i in the vector
                            // matches invitation child i.
                            vUser.addElement(userid);
                        }
                    }
                    result = vUser;
                }
                else {
                    // No? Just return the failure string.
                    result = new ErrorResult(returnCode);
                }
            }
        }
        // If any exceptions happen just pass them on.
        catch (Throwable x) {
            // Catching Throwable rather than Exception means runtime failures from parsing, such
            // as NumberFormatException, are delivered to the listener as the result object instead
            // of ending run.
            result = x;
        }

        // Tell the listener (app) that we're done.
        if (listener2.removeRequest(getRequestType())) {
            // Reached only when removeRequest returned true for this request type. Otherwise the
            // result is dropped without any notice.
            getListener().onResult(result);
        }
    }
}
