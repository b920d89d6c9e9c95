/*
 * Runs one place search against a remote XML service. run builds the request document from the
 * constructor's values, posts it with XmlRpcClient.post and walks the reply tree by child
 * position, turning each returned item into a ResponseHolder. The outcome is a Vector of holders,
 * a ServiceException for a missing reply or a non-SUCCESS status, or whatever Throwable the work
 * raised. It reaches the listener only when queue.removeRequest for this task's kind returns true;
 * otherwise it is dropped.
 */
package unnamed;

import java.util.Vector;

public final class PlaceSearchTask extends AbstractRpcTask {
    /**
     * These fields hold the search parameters exactly as passed in; run reads them but never
     * changes them.
     */
    private int resultCount;
    private int offset;
    private String sortOrder;
    private GeoLocation location;
    private String filter;
    /**
     * Consulted once, at the end of run, to decide whether the listener is called.
     */
    private RequestDispatcher queue;

    /**
     * requestType goes to the superclass and comes back through getKind when the task reports to
     * the queue.
     */
    public PlaceSearchTask(final int resultCount, final int offset, final String sortOrder, final GeoLocation location, final String filter, final RequestDispatcher queue, final int requestType, final ResultListener listener) {
        super(requestType, listener);
        this.resultCount = resultCount;
        this.offset = offset;
        this.sortOrder = sortOrder;
        this.location = location;
        this.filter = filter;
        this.queue = queue;
    }

    /**
     * Expects a non-null location: a null one throws when its latitude is read, and that exception
     * becomes the result.
     */
    public final void run() {
        Object result = null;
        try {
            new XmlRpcClient();
            // The fields are read into locals once, so the request text uses the values present
            // when run started.
            final int resultCount = this.resultCount;
            final int offset = this.offset;
            final String sortOrder = this.sortOrder;
            final GeoLocation location = this.location;
            final String filter = this.filter;
            // A null sortOrder or filter is appended as the text "null". Example: resultCount 10
            // and offset 20 give <param name='num'><int>10</int></param><param
            // name='offset'><int>20</int></param>.
            final StringBuffer sbuf = new StringBuffer();
            sbuf.append("<?xml version='1.0' ?>");
            sbuf.append("<request service='com:zalrano:service:search:SearchService' method='searchPlaces' version='1.1.0'>");
            sbuf.append(new StringBuffer().append("<param name='num'><int>").append(resultCount).append("</int></param>").toString());
            sbuf.append(new StringBuffer().append("<param name='offset'><int>").append(offset).append("</int></param>").toString());
            sbuf.append("<param name='location'>");
            sbuf.append("<struct type='com:zalrano:service:library:Location'>");
            // Coordinates are written through StringBuffer.append(double), which gives Java's
            // decimal form, such as 48.137.
            sbuf.append(new StringBuffer().append("<field name='LATITUDE'><double>").append(location.getLatitude()).append("</double></field>").toString());
            sbuf.append(new StringBuffer().append("<field name='LONGITUDE'><double>").append(location.getLongitude()).append("</double></field>").toString());
            sbuf.append(new StringBuffer().append("<field name='FROM_ZALRANO'><boolean>").append(location.isFromService()).append("</boolean></field>").toString());
            sbuf.append("</struct></param>");
            sbuf.append(new StringBuffer().append("<param name='fields'>ALL</param><param name='sort'>").append(sortOrder).append("</param>").toString());
            sbuf.append(new StringBuffer().append("<param name='filter'>").append(filter).append("</param>").toString());
            sbuf.append("</request>");
            // A null reply becomes a ServiceException with a fixed message rather than an
            // exception thrown from here.
            final XmlResponse response = XmlRpcClient.post(sbuf.toString());
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // The reply is read purely by position: child 0 of the root holds the status at
                // child 0, the found count at child 1 and the item list under child 2's first
                // child. Any change to that layout shifts every index below.
                final XmlNode root = response.getRoot();
                // Only the exact text SUCCESS counts as success; any other status text becomes the
                // message of a ServiceException.
                final String statusCode = root.getChild(0).getChild(0).getText(0);
                if (statusCode.equals("SUCCESS")) {
                    final Vector results = new Vector(1);
                    // found only decides whether items are read at all; the loop below counts the
                    // item nodes actually present, not found. A count of 0 still delivers an empty
                    // Vector, and non-numeric text throws NumberFormatException, which becomes the
                    // result.
                    final int found = Integer.parseInt(root.getChild(0).getChild(1).getChild(0).getText(0));
                    if (found > 0) {
                        // Each item node yields exactly one holder, which is added even when none
                        // of its entries matched a known name.
                        for (int n = 0; n < root.getChild(0).getChild(2).getChild(0).getChildCount(); ++n) {
                            final ResponseHolder holder = new ResponseHolder();
                            // Each entry is matched by the value of its first attribute. Unknown
                            // names are skipped, and a repeated name lets the later entry
                            // overwrite the earlier value.
                            for (int m = 0; m < root.getChild(0).getChild(2).getChild(0).getChild(n).getChildCount(); ++m) {
                                final String attributeName = root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getAttribute(0);
                                if (attributeName.equals("PLACE_SUMMARY")) {
                                    // PLACE_SUMMARY is a struct under child 0 whose fields are
                                    // again named by their first attribute.
                                    final UserProfile2 account = new UserProfile2();
                                    for (int attr = 0; attr < root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount(); ++attr) {
                                        final String fieldName = root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getAttribute(0);
                                        if (fieldName.equals("ID")) {
                                            // ID is parsed straight from the text of its value
                                            // node; non-numeric text throws NumberFormatException
                                            // and aborts the whole search into the catch.
                                            account.setUserId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getText(0)));
                                        }
                                        if (fieldName.equals("NAME")) {
                                            // The child-count check skips empty value elements, so
                                            // an empty NAME leaves the name unset.
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getChildCount() > 0) {
                                                if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getText(0) != null) {
                                                    account.setUserName(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getText(0));
                                                }
                                            }
                                        }
                                        if (fieldName.equals("THUMBNAIL_URL")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getChildCount() > 0) {
                                                if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getText(0) != null) {
                                                    account.setAvatarUrl(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getText(0));
                                                }
                                            }
                                        }
                                        // A location value is a struct with latitude, longitude
                                        // and the service flag at children 0, 1 and 2; the flag is
                                        // true only for the exact text TRUE, so "true" reads as
                                        // false.
                                        if (fieldName.equals("LOCATION")) {
                                            final GeoLocation location2 = new GeoLocation();
                                            // Double.parseDouble throws on non-numeric coordinates
                                            // and aborts the search like any other parse error.
                                            location2.setLatitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getChild(0).getChild(0).getText(0)));
                                            location2.setLongitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getChild(1).getChild(0).getText(0)));
                                            location2.setFromService("TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(attr).getChild(0).getChild(2).getChild(0).getText(0)));
                                            account.setLocation(location2);
                                        }
                                    }
                                    // A PLACE_SUMMARY entry always replaces the holder's account,
                                    // even when no field inside it matched.
                                    holder.setAccount(account);
                                }
                                if (attributeName.equals("CREATOR_SUMMARY")) {
                                    // CREATOR_SUMMARY fills a separate UserProfile from the same
                                    // struct layout.
                                    final UserProfile profile = new UserProfile();
                                    for (int creator = 0; creator < root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount(); ++creator) {
                                        final String fieldName2 = root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getAttribute(0);
                                        if (fieldName2.equals("USER_ID")) {
                                            // Like ID above, USER_ID is parsed directly and throws
                                            // on non-numeric text.
                                            profile.setUserId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getText(0)));
                                        }
                                        if (fieldName2.equals("DISPLAY_NAME")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChildCount() > 0) {
                                                if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getText(0) != null) {
                                                    profile.setDisplayName(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getText(0));
                                                }
                                            }
                                        }
                                        if (fieldName2.equals("STATUS")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChildCount() > 0) {
                                                if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getText(0) != null) {
                                                    profile.setStatus(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getText(0));
                                                }
                                            }
                                        }
                                        if (fieldName2.equals("THUMBNAIL_URL")) {
                                            if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChildCount() > 0) {
                                                if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getText(0) != null) {
                                                    profile.setThumbnailUrl(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getText(0));
                                                }
                                            }
                                        }
                                        if (fieldName2.equals("CURRENT_LOCATION")) {
                                            // A TimedLocation is attached even when the value
                                            // holds no LOCATION entry, and in that case its
                                            // location is left unset.
                                            final TimedLocation timedLocation = new TimedLocation();
                                            for (int creatorl = 0; creatorl < root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChildCount(); ++creatorl) {
                                                // The name is read from child creatorl of the
                                                // CURRENT_LOCATION value node. Only a LOCATION entry fills
                                                // the timed location, and a later entry overwrites
                                                // an earlier one.
                                                final String attributeName2 = root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChild(creatorl).getAttribute(0);
                                                if (attributeName2.equals("LOCATION")) {
                                                    final GeoLocation geoLocation = new GeoLocation();
                                                    geoLocation.setLatitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChild(creatorl).getChild(0).getChild(0).getChild(0).getText(0)));
                                                    geoLocation.setLongitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChild(creatorl).getChild(0).getChild(1).getChild(0).getText(0)));
                                                    geoLocation.setFromService("TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChild(creator).getChild(0).getChild(creatorl).getChild(0).getChild(2).getChild(0).getText(0)));
                                                    timedLocation.setLocation(geoLocation);
                                                }
                                            }
                                            profile.setCurrentLocation(timedLocation);
                                        }
                                    }
                                    // As with the account, the holder's profile is replaced by the
                                    // newly built one for each CREATOR_SUMMARY entry.
                                    holder.setProfile(profile);
                                }
                                if (attributeName.equals("FOLDER")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            final String textValue = root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0);
                                        }
                                    }
                                }
                                if (attributeName.equals("DESCRIPTION")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            // DESCRIPTION, like the other text entries, is taken
                                            // from the first text of its value node only when that
                                            // node has children.
                                            holder.setLabel(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0));
                                        }
                                    }
                                }
                                // As in PlaceFetchTask, DESCRIPTION goes to the label, ADDRESS to the
                                // description and URL to the url.
                                if (attributeName.equals("ADDRESS")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            holder.setDescription(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0));
                                        }
                                    }
                                }
                                // PHONE also writes the holder's description, so when an item has
                                // both ADDRESS and PHONE, whichever entry comes later wins.
                                if (attributeName.equals("PHONE")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            holder.setDescription(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0));
                                        }
                                    }
                                }
                                if (attributeName.equals("URL")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            holder.setUrl(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0));
                                        }
                                    }
                                }
                                if (attributeName.equals("CATEGORY")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getText(0) != null) {
                                            final String textValue2 = root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getText(0);
                                        }
                                    }
                                }
                                if (attributeName.equals("PERMISSIONS")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getText(0) != null) {
                                            final String textValue3 = root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getText(0);
                                        }
                                    }
                                }
                                if (attributeName.equals("INAPPROPRIATE")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            final boolean boolean1 = "TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0));
                                        }
                                    }
                                }
                                // DISTANCE and CREATION_DATETIME are parsed with Long.parseLong
                                // and stored through setCreatedAt and setUpdatedAt; non-numeric
                                // text throws and ends the whole search in the catch.
                                if (attributeName.equals("DISTANCE")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            holder.setCreatedAt(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0)));
                                        }
                                    }
                                }
                                if (attributeName.equals("VIEWS")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            final int int1 = Integer.parseInt(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0));
                                        }
                                    }
                                }
                                if (attributeName.equals("CREATION_DATETIME")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            holder.setUpdatedAt(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0)));
                                        }
                                    }
                                }
                                if (attributeName.equals("MODIFICATION_DATETIME")) {
                                    if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getChildCount() > 0) {
                                        if (root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0) != null) {
                                            final long long1 = Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(n).getChild(m).getChild(0).getText(0));
                                        }
                                    }
                                }
                            }
                            results.addElement(holder);
                        }
                    }

                    // An empty Vector is still a success result, so listeners tell it from an
                    // error only by its type.
                    result = results;
                } else {
                    result = new ServiceException(statusCode);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable means parse errors, missing nodes and runtime faults all reach
            // the listener as the result object instead of propagating out of run.
            result = t;
        }
        // removeRequest runs once per task, whatever the outcome; when it returns false, the
        // result is discarded without a callback.
        if (this.queue.removeRequest(super.getKind())) {
            this.getListener().onResult(result);
        }
    }
}
