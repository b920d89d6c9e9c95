/*
 * Sends a free-text location query with a result limit to a remote location service and returns
 * the matches as a Vector of ProfileHolder. run escapes the query, posts the XML request, then
 * walks the reply's record list, filling one ProfileHolder per record from its named fields. A
 * failure becomes a ServiceException or the caught Throwable. The listener receives the result
 * only if the dispatcher's removeRequest returns true for this task's kind.
 */
package unnamed;

import java.util.Vector;

public final class LocationLookupTask extends AbstractRpcTask {

    /**
     * Passed through escapeXml before it is placed in the request.
     */
    private String query;
    /**
     * Sent as the maxresults int param with no range check, so zero or negative values reach the
     * server unchanged.
     */
    private int maxResults;
    /**
     * Consulted once, after the reply has been handled, to decide whether the listener still gets
     * the result.
     */
    private RequestDispatcher scheduler;

    public LocationLookupTask(String query, int maxResults, RequestDispatcher scheduler, int requestKey, ResultListener listener) {
        super(requestKey, listener);
        this.query = query;
        this.maxResults = maxResults;
        this.scheduler = scheduler;
    }

    // escapes characters that would break the XML request
    private static String escapeXml(String text) {
        // Null passes through as null, and StringBuffer.append then writes the text "null" into
        // the request.
        if (text == null) {
            return null;
        }
        // Each of the five XML special characters becomes an entity, one char at a time, e.g.
        // Tom's <A&B> becomes Tom&apos;s &lt;A&amp;B&gt;. All other characters pass unchanged, and
        // replacement text is never scanned again.
        StringBuffer escaped = new StringBuffer();
        for (int pos = 0; pos < text.length(); pos++) {
            char ch = text.charAt(pos);
            if (ch == '&') {
                escaped.append("&amp;");
            } else if (ch == '<') {
                escaped.append("&lt;");
            } else if (ch == '>') {
                escaped.append("&gt;");
            } else if (ch == '\'') {
                escaped.append("&apos;");
            } else if (ch == '"') {
                escaped.append("&quot;");
            } else {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    /**
     * Runs on the calling thread: build, post, parse, report. The result is a Vector (possibly
     * empty), a ServiceException carrying the server's status text, or a caught Throwable.
     */
    public final void run() {
        Object result = null;
        try {
            Object subResult = null;
            XmlRpcClient client = new XmlRpcClient();
            String queryValue = query;
            int i = maxResults;
            String q = queryValue;
            // e.g. maxResults 10 becomes "10", and a negative value keeps its minus sign.
            String maxResultsR = Integer.toString(i);
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version='1.0' ?>");
            buffer.append("<request service='com:zalrano:service:location:LocationService' method='lookupLocation' version='1.1.0'>");
            buffer.append(new StringBuffer().append("<param name='query'><string>").append(escapeXml(q)).append("</string></param>").toString());
            buffer.append(new StringBuffer().append("<param name='maxresults'><int>").append(maxResultsR).append("</int></param>").toString());
            buffer.append("</request>");
            // A null return becomes a ServiceException result. Anything post throws is caught
            // below and becomes the result.
            XmlResponse response = XmlRpcClient.post(buffer.toString());
            if (response == null) {
                subResult = new ServiceException("remote xml rpc communication error");
            } else {

                // Tree positions: root.child(0).child(0) holds the status, and
                // root.child(0).child(1).child(0) lists the records. Each record's children are
                // named fields whose value sits at child(0).
                XmlNode node = response.getRoot();
                String rawData = node.getChild(0).getChild(0).getValue(0);
                // Only the exact text SUCCESS counts as success. A null status throws
                // NullPointerException, which becomes the result.
                if (rawData.equals("SUCCESS")) {
                    // Starts with capacity 1 and grows as records are added. A reply with no
                    // records gives an empty Vector, not an error.
                    Vector v = new Vector(1);
                    // One ProfileHolder is added per record, in the server's order, even when none
                    // of its fields are recognised.
                    for (int index = 0; index < node.getChild(0).getChild(1).getChild(0).getChildCount(); ++index) {
                        ProfileHolder profile = new ProfileHolder();
                        // Fields are matched by exact name, and a repeated name overwrites the
                        // earlier value.
                        for (int k = 0; k < node.getChild(0).getChild(1).getChild(0).getChild(index).getChildCount(); ++k) {
                            String currentKey = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getName(0);
                            // LATITUDE and LONGITUDE are parsed without presence checks. A missing
                            // or non-numeric value throws and fails the whole lookup, not just
                            // this record.
                            if (currentKey.equals("LOCATION")) {
                                int z = 0;
                                GeoLocation loc = new GeoLocation();
                                for (z = 0; z < node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChildCount(); ++z) {
                                    String currentLocationKey = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChild(z).getName(0);

                                    if (currentLocationKey.equals("LATITUDE")) {
                                        loc.setLatitude(Double.parseDouble(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChild(z).getChild(0).getValue(0)));
                                    }
                                    if (currentLocationKey.equals("LONGITUDE")) {
                                        loc.setLongitude(Double.parseDouble(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChild(z).getChild(0).getValue(0)));
                                    }
                                    if (currentLocationKey.equals("FROM_ZALRANO")) {
                                        // True only for the exact text TRUE; any other text or
                                        // null gives false.
                                        loc.setFromZalrano("TRUE".equals(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChild(z).getChild(0).getValue(0)));
                                    }

                                }
                                // The GeoLocation goes into the profile through setHandler, and is
                                // set even when the nested struct had no fields.
                                profile.setHandler(loc);
                            }
                            // ADDRESS, CITY and STATE share three checks: a missing value node, an
                            // empty node or a null value leaves the field unset. Their values go
                            // to setLabel, setDetail and setExtra respectively.
                            if (currentKey.equals("ADDRESS")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0) != null) {

                                            profile.setLabel(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0));
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("CITY")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0) != null) {

                                            profile.setDetail(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0));
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("STATE")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0) != null) {

                                            profile.setExtra(node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0));
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("ZIP")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0) != null) {

                                            String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0);
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("COUNTRY")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getChildCount() > 0) {
                                        if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0) != null) {

                                            String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChild(0).getValue(0);
                                        }
                                    }
                                }
                            }
                            if (currentKey.equals("SOURCE")) {
                                if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getChildCount() > 0) {
                                    if (node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getValue(0) != null) {

                                        String str = node.getChild(0).getChild(1).getChild(0).getChild(index).getChild(k).getValue(0);
                                    }
                                }
                            }
                        }
                        // Added only after all of the record's fields are read. An exception
                        // mid-record ends the loop, and no partial Vector is delivered.
                        v.addElement(profile);
                    }
                    subResult = v;
                } else {
                    // Any status text other than SUCCESS becomes the exception message.
                    subResult = new ServiceException(rawData);
                }
            }
            result = subResult;
        } catch (Throwable e) {
            result = e;
        }
        // The listener is called only if removeRequest returns true; otherwise the result is
        // dropped. Exceptions from either call are not caught here.
        if (scheduler.removeRequest(super.getKind())) {
            getListener().onResult(result);
        }
    }
}
