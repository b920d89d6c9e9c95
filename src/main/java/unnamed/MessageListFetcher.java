/*
 * Runs one list call against a remote message service and hands the outcome to a listener. run
 * builds an XML request from the user, folder, cursor, paging and sort values and the optional
 * flag filter that the constructor stored. It posts the request through XmlRpcClient and turns
 * each entry of a SUCCESS reply into a Place, collected in a Vector. A null reply, any other
 * status, or any Throwable raised on the way becomes the outcome instead. Delivery to the listener
 * is gated by the owning RequestDispatcher's removeRequest for this task's kind, checked once
 * after all work is done.
 */
package unnamed;

import java.util.Vector;

/**
 * A task whose kind and listener live in AbstractRpcTask; all other inputs are fields written only
 * by the constructor and read only by run.
 */
public final class MessageListFetcher extends AbstractRpcTask {
    private long userId;

    private long folderId;

    /**
     * Sent as the text of the cursor string param; StringBuffer turns a null cursor into the text
     * null rather than failing.
     */
    private String cursor;

    /**
     * Page size, sent as an int param; with offset it selects which slice of the folder is listed.
     */
    private int num;

    private int offset;

    /**
     * The sort key and the sort order are written straight inside their param elements with no
     * type element around them, unlike every other param.
     */
    private String sortKey;

    private String sortOrder;

    /**
     * When null, the request has no filter param at all; when set, all five of its flags are sent.
     */
    private ToggleFlags filter;

    /**
     * Decides at the end of run whether the listener is told anything.
     */
    private RequestDispatcher owner;

    /**
     * Only stores its arguments; no request is built and nothing is sent until run is called.
     */
    public MessageListFetcher(long userId, long folderId, String cursor, int num,
            int offset, String sortKey, String sortOrder,
            ToggleFlags filter, RequestDispatcher owner,
            int kind, ResultListener listener) {
        // getKind later returns this kind, and that value is what removeRequest is asked about
        // before delivery.
        super(kind, listener);
        this.userId = userId;
        this.folderId = folderId;
        this.cursor = cursor;
        this.num = num;
        this.offset = offset;
        this.sortKey = sortKey;
        this.sortOrder = sortOrder;
        this.filter = filter;
        this.owner = owner;
    }

    /**
     * Builds the request, posts it, parses the reply and delivers one object, all on the calling
     * thread; nothing is thrown out of the body of the try, because every Throwable from it is
     * caught.
     */
    public final void run() {
        // Holds whatever is delivered: a Vector of Place on success, a ServiceException for a null
        // reply or a non-SUCCESS status, or the caught Throwable, so the listener must test the
        // type.
        Object object = null;
        try {
            XmlRpcClient xmlrpcclient = new XmlRpcClient();
            // The fields are copied into locals once, and the request text is built from these
            // copies.
            long userId = this.userId;
            long folderId = this.folderId;
            String cursor = this.cursor;
            int num = this.num;
            int offset = this.offset;
            String sortKey = this.sortKey;
            String sortOrder = this.sortOrder;
            ToggleFlags filter = this.filter;
            String orderParam = sortOrder;
            String keyParam = sortKey;
            int offsetParam = offset;
            int numParam = num;
            String cursorParam = cursor;
            long folderParam = folderId;
            long userParam = userId;
            // Params are appended in a fixed order after the header and the request element, which
            // names the service, method list and version 1.1.0: userid, folder_id, cursor, num,
            // offset, sort_key, sort_order, and then filter when there is one.
            StringBuffer stringbuffer;
            (stringbuffer = new StringBuffer())
                    .append("<?xml version='1.0' ?>");
            stringbuffer
                    .append("<request service='com:zalrano:service:message:MessageService' method='list' version='1.1.0'>");
            // Each typed param wraps its value in the type element, e.g. userId 42 gives <param
            // name='userid'><long>42</long></param>.
            stringbuffer.append(new StringBuffer()
                    .append("<param name='userid'><long>").append(userParam)
                    .append("</long></param>").toString());
            stringbuffer
                    .append(new StringBuffer()
                            .append("<param name='folder_id'><long>")
                            .append(folderParam).append("</long></param>").toString());
            stringbuffer
                    .append(new StringBuffer()
                            .append("<param name='cursor'><string>")
                            .append(cursorParam).append("</string></param>")
                            .toString());
            // num and offset are ints, e.g. num 20 with offset 40 asks for up to 20 entries
            // starting at position 40.
            stringbuffer.append(new StringBuffer()
                    .append("<param name='num'><int>").append(numParam)
                    .append("</int></param>").toString());
            stringbuffer.append(new StringBuffer()
                    .append("<param name='offset'><int>").append(offsetParam)
                    .append("</int></param>").toString());
            stringbuffer
                    .append(new StringBuffer()
                            .append("<param name='sort_key'>")
                            .append(keyParam).append("</param>").toString());
            stringbuffer
                    .append(new StringBuffer()
                            .append("<param name='sort_order'>")
                            .append(orderParam).append("</param>").toString());
            // The filter is sent as a struct of five boolean fields, each holding the uppercased
            // text of one ToggleFlags getter.
            if (filter != null) {
                stringbuffer
                        .append("<param name='filter'><struct type='com:zalrano:service:message:Flags'>");
                // Concatenating with an empty string and uppercasing makes a getter value of true
                // into TRUE. The mapping is IS_REPLIED from visible, IS_FLAGGED from enabled,
                // IS_READ from selected, IS_FORWARDED from focused and HAS_ATTACHMENTS from
                // pressed, and the FLAGS parsing below uses the same pairs in reverse.
                stringbuffer
                        .append(new StringBuffer()
                                .append("<field name='IS_REPLIED'><boolean>")
                                .append((new StringBuffer().append("")
                                        .append(filter.getVisible())
                                        .toString()).toUpperCase())
                                .append("</boolean></field>").toString());
                stringbuffer
                        .append(new StringBuffer()
                                .append("<field name='IS_FLAGGED'><boolean>")
                                .append((new StringBuffer().append("")
                                        .append(filter.getEnabled())
                                        .toString()).toUpperCase())
                                .append("</boolean></field>").toString());
                stringbuffer
                        .append(new StringBuffer()
                                .append("<field name='IS_READ'><boolean>")
                                .append((new StringBuffer().append("")
                                        .append(filter.getSelected())
                                        .toString()).toUpperCase())
                                .append("</boolean></field>").toString());
                stringbuffer
                        .append(new StringBuffer()
                                .append("<field name='IS_FORWARDED'><boolean>")
                                .append((new StringBuffer().append("")
                                        .append(filter.getFocused())
                                        .toString()).toUpperCase())
                                .append("</boolean></field>").toString());
                stringbuffer
                        .append(new StringBuffer()
                                .append("<field name='HAS_ATTACHMENTS'><boolean>")
                                .append((new StringBuffer().append("")
                                        .append(filter.getPressed())
                                        .toString()).toUpperCase())
                                .append("</boolean></field>").toString());
                stringbuffer.append("</struct></param>");
            }
            // Closes the request element; the whole text is then posted in one call.
            stringbuffer.append("</request>");
            XmlResponse xmlresponse;
            // A null reply is not thrown; it is turned into a ServiceException with a fixed
            // message and delivered like any other outcome.
            if ((xmlresponse = XmlRpcClient.post(stringbuffer.toString())) == null)
                object = new ServiceException(
                        "remote xml rpc communication error");
            else {
                XmlNode xmlnode;
                String status;
                // The reply is read by position, not by name. The root's first child holds the
                // status at child 0, the count at child 1 and the entries under the first child of
                // child 3. The status must equal SUCCESS exactly, with the same case; any other
                // status text becomes the ServiceException message.
                if ((status = (xmlnode = xmlresponse.getRoot()).getChild(0)
                        .getChild(0).getValue(0)).equals("SUCCESS")) {
                    // On SUCCESS a Vector is always delivered, empty when the count is zero or
                    // below, never null.
                    Vector vector = new Vector(1);
                    int count;
                    // The count only decides whether entries are read at all. How many Places are
                    // built comes from the entries node's child count, so a count of 5 with 3
                    // entry nodes gives 3 Places. A count that is not numeric throws
                    // NumberFormatException, which is caught and delivered.
                    if ((count = Integer.parseInt(xmlnode.getChild(0)
                            .getChild(1).getChild(0).getValue(0))) > 0) {
                        // Each child of the entries node becomes one Place, in the order the reply
                        // lists them.
                        for (int entryIndex = 0; entryIndex < xmlnode.getChild(0)
                                .getChild(3).getChild(0).getChildCount(); entryIndex++) {
                            // A new Place per entry, so a field an entry lacks keeps whatever
                            // Place starts with.
                            Place place = new Place();
                            // The field's name, not its position, picks the setter; names matched
                            // by none of the checks are skipped, and if a name repeats within one
                            // entry the later value wins.
                            for (int fieldIndex = 0; fieldIndex < xmlnode.getChild(0)
                                    .getChild(3).getChild(0).getChild(entryIndex)
                                    .getChildCount(); fieldIndex++) {
                                String fieldName;
                                // Each simple field is read only when it has a child, that child
                                // has a child, and the value is non-null; otherwise it is left
                                // unset and nothing is thrown. An ID whose value is 17 gives
                                // setKey(17), while a non-numeric ID throws and ends the whole
                                // call with that exception.
                                if ((fieldName = xmlnode.getChild(0).getChild(3)
                                        .getChild(0).getChild(entryIndex)
                                        .getChild(fieldIndex).getName(0)).equals("ID")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    place.setKey(Long.parseLong(xmlnode.getChild(0)
                                            .getChild(3).getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0).getValue(0)));
                                // The SUBJECT text is stored through setAddress as it is, with no
                                // parsing.
                                if (fieldName.equals("SUBJECT")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    place.setAddress(xmlnode.getChild(0).getChild(3)
                                            .getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0).getValue(0));
                                if (fieldName.equals("TO_USERID")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    Long.parseLong(xmlnode.getChild(0).getChild(3)
                                            .getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0).getValue(0));
                                if (fieldName.equals("TO_DISPLAY_NAME")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    xmlnode.getChild(0).getChild(3).getChild(0)
                                            .getChild(entryIndex).getChild(fieldIndex)
                                            .getChild(0).getValue(0);
                                if (fieldName.equals("TO_ACCOUNT_IMAGE")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    xmlnode.getChild(0).getChild(3).getChild(0)
                                            .getChild(entryIndex).getChild(fieldIndex)
                                            .getChild(0).getValue(0);
                                // FROM_USERID is parsed as a long and stored through setUpdated;
                                // as with ID, a value that is not numeric aborts the call.
                                if (fieldName.equals("FROM_USERID")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    place.setUpdated(Long.parseLong(xmlnode.getChild(0)
                                            .getChild(3).getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0).getValue(0)));
                                // FROM_DISPLAY_NAME is stored through setName as text.
                                if (fieldName.equals("FROM_DISPLAY_NAME")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    place.setName(xmlnode.getChild(0).getChild(3)
                                            .getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0).getValue(0));
                                // FROM_ACCOUNT_IMAGE is stored through setUrl as text.
                                if (fieldName.equals("FROM_ACCOUNT_IMAGE")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    place.setUrl(xmlnode.getChild(0).getChild(3)
                                            .getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0).getValue(0));
                                // FLAGS holds a nested struct: the field's first child has one
                                // child per flag, which is read with the same name-to-setter pairs
                                // the request filter uses.
                                if (fieldName.equals("FLAGS")) {
                                    // A fresh ToggleFlags per FLAGS field, so flags the reply
                                    // omits stay at its initial values.
                                    ToggleFlags flags = new ToggleFlags();
                                    for (int flagIndex = 0; flagIndex < xmlnode.getChild(0)
                                            .getChild(3).getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0)
                                            .getChildCount(); flagIndex++) {
                                        String flagName;
                                        // A flag becomes true only when its value is exactly TRUE;
                                        // any other text, including a lowercase true, sets it
                                        // false. The same three-level presence check as for simple
                                        // fields guards each flag.
                                        if ((flagName = xmlnode.getChild(0).getChild(3)
                                                .getChild(0).getChild(entryIndex)
                                                .getChild(fieldIndex).getChild(0)
                                                .getChild(flagIndex).getName(0))
                                                .equals("IS_REPLIED")
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getValue(0) != null)
                                            flags.setVisible("TRUE".equals(xmlnode
                                                    .getChild(0).getChild(3).getChild(0)
                                                    .getChild(entryIndex)
                                                    .getChild(fieldIndex).getChild(0)
                                                    .getChild(flagIndex).getChild(0)
                                                    .getValue(0)));
                                        if (flagName.equals("IS_FLAGGED")
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getValue(0) != null)
                                            flags.setEnabled("TRUE".equals(xmlnode
                                                    .getChild(0).getChild(3).getChild(0)
                                                    .getChild(entryIndex)
                                                    .getChild(fieldIndex).getChild(0)
                                                    .getChild(flagIndex).getChild(0)
                                                    .getValue(0)));
                                        if (flagName.equals("IS_READ")
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getValue(0) != null)
                                            flags.setSelected("TRUE".equals(xmlnode
                                                    .getChild(0).getChild(3).getChild(0)
                                                    .getChild(entryIndex)
                                                    .getChild(fieldIndex).getChild(0)
                                                    .getChild(flagIndex).getChild(0)
                                                    .getValue(0)));
                                        if (flagName.equals("IS_FORWARDED")
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getValue(0) != null)
                                            flags.setFocused("TRUE".equals(xmlnode
                                                    .getChild(0).getChild(3).getChild(0)
                                                    .getChild(entryIndex)
                                                    .getChild(fieldIndex).getChild(0)
                                                    .getChild(flagIndex).getChild(0)
                                                    .getValue(0)));
                                        if (flagName.equals("HAS_ATTACHMENTS")
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getChildCount() > 0
                                                && xmlnode.getChild(0).getChild(3)
                                                        .getChild(0).getChild(entryIndex)
                                                        .getChild(fieldIndex).getChild(0)
                                                        .getChild(flagIndex).getChild(0)
                                                        .getValue(0) != null)
                                            flags.setPressed("TRUE".equals(xmlnode
                                                    .getChild(0).getChild(3).getChild(0)
                                                    .getChild(entryIndex)
                                                    .getChild(fieldIndex).getChild(0)
                                                    .getChild(flagIndex).getChild(0)
                                                    .getValue(0)));
                                    }
                                }
                                if (fieldName.equals("MIME_TYPE")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    xmlnode.getChild(0).getChild(3).getChild(0)
                                            .getChild(entryIndex).getChild(fieldIndex)
                                            .getChild(0).getValue(0);
                                // RECEIVED_DATE is parsed as a long and stored through setRank; a
                                // value that is not numeric aborts the call like ID does.
                                if (fieldName.equals("RECEIVED_DATE")
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getChildCount() > 0
                                        && xmlnode.getChild(0).getChild(3).getChild(0)
                                                .getChild(entryIndex).getChild(fieldIndex)
                                                .getChild(0).getValue(0) != null)
                                    place.setRank(Long.parseLong(xmlnode.getChild(0)
                                            .getChild(3).getChild(0).getChild(entryIndex)
                                            .getChild(fieldIndex).getChild(0).getValue(0)));
                            }
                            // The Place is added after all its fields are read, even when none of
                            // them matched.
                            vector.addElement(place);
                        }
                    }
                    // Reached only for SUCCESS, whether or not any entries were read.
                    object = vector;
                } else
                    object = new ServiceException(status);
            }
        } catch (Throwable throwable) {
            // Any Throwable from building, posting or parsing, including an index or parse error
            // from a reply of another shape, becomes the delivered outcome instead of propagating.
            Throwable error = throwable;
            object = throwable;
        }
        // Runs after the try, so success and failure pass the same gate: the listener hears only
        // when removeRequest for this kind returns true; otherwise the outcome is dropped
        // silently.
        if (this.owner.removeRequest(super.getKind()))
            this.getListener().onResult(object);
    }
}
