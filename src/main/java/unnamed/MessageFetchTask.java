/*
 * Fetches one message by user and message id over XML-RPC and hands the outcome to a listener. run
 * builds the request XML by hand and posts it. When the reply's status text is SUCCESS, it walks
 * the reply's field list into a SearchRecord. Any other status, a null reply, or any Throwable
 * along the way becomes the result instead. Delivery happens only if the dispatcher still reports
 * a request of this task's kind, so a request removed earlier gets no callback.
 */
package unnamed;

public final class MessageFetchTask extends AbstractRpcTask {
    private long userId;
    private long messageId;
    private RequestDispatcher callback;

    public MessageFetchTask(final long userId, final long messageId,
            final RequestDispatcher callback, final int kind, final ResultListener resultListener) {
        super(kind, resultListener);
        this.userId = userId;
        this.messageId = messageId;
        this.callback = callback;
    }

    public final void run() {
        // Ends up as a SearchRecord, a ServiceException or the caught Throwable, so the listener
        // has to check its type.
        Object result = null;
        try {
            new XmlRpcClient();
            final StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:message:MessageService' method='get' version='1.1.0'>");
            // Both ids are appended as decimal longs, so they need no XML escaping.
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            request.append("<param name='message_id'><long>" + messageId + "</long></param>");
            request.append("</request>");
            // A null reply is treated as a communication failure and reported with a fixed message
            // below.
            final XmlResponse postWithId = XmlRpcClient.post(request.toString());
            if (postWithId != null) {
                final XmlNode root;
                // The reply is read by raw child positions. Child 0 of the top element holds the
                // status text, and the first child of child 1 holds one element per field.
                // getElement returns null where a text node sits, so a reply with whitespace or a
                // different layout throws somewhere in this chain, and the catch turns that into
                // the result.
                if ((root = postWithId.getRoot()).getElement(0).getElement(0).getText(0).equals("SUCCESS")) {
                    final SearchRecord obj = new SearchRecord();
                    for (int i = 0; i < root.getElement(0).getElement(1).getElement(0).size(); ++i) {
                        final String attributeValue;
                        // Each field element names itself in its first attribute and carries its
                        // value in its own first child. Every name is tested in turn, so a field
                        // matching none is skipped.
                        if ((attributeValue = root.getElement(0).getElement(1).getElement(0).getElement(i).getAttributeValue(0)).equals("ID") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0) != null) {
                            Long.parseLong(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0));
                        }
                        if (attributeValue.equals("TO") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0) != null) {
                            // TO and FROM are parsed as longs into the id and the timestamp. A
                            // non-numeric value throws NumberFormatException, which then replaces
                            // the whole result.
                            obj.setId(Long.parseLong(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0)));
                        }
                        if (attributeValue.equals("FROM") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0) != null) {
                            obj.setTimestamp(Long.parseLong(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0)));
                        }
                        // The size() > 0 test keeps getText from reading child 0 of a value
                        // element that has no children.
                        if (attributeValue.equals("SUBJECT") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0) != null) {
                            obj.setTitle(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0));
                        }
                        if (attributeValue.equals("FLAGS")) {
                            final ToggleFlags obj2 = new ToggleFlags();
                            // Each flag is compared with the literal TRUE, case-sensitive, so any
                            // other text, such as lower-case true, sets the flag false.
                            for (int j = 0; j < root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).size(); ++j) {
                                final String attributeValue2;
                                if ((attributeValue2 = root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getAttributeValue(0)).equals("IS_REPLIED") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0) != null) {
                                    obj2.setVisible("TRUE".equals(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0)));
                                }
                                if (attributeValue2.equals("IS_FLAGGED") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0) != null) {
                                    obj2.setEnabled("TRUE".equals(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0)));
                                }
                                if (attributeValue2.equals("IS_READ") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0) != null) {
                                    obj2.setSelected("TRUE".equals(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0)));
                                }
                                if (attributeValue2.equals("IS_FORWARDED") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0) != null) {
                                    obj2.setFocused("TRUE".equals(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0)));
                                }
                                if (attributeValue2.equals("HAS_ATTACHMENTS") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0) != null) {
                                    obj2.setPressed("TRUE".equals(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(j).getElement(0).getText(0)));
                                }
                            }
                        }
                        if (attributeValue.equals("RECEIVED_DATE") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0) != null) {
                            Long.parseLong(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getText(0));
                        }
                        if (attributeValue.equals("BODY")) {
                            final TextHolder obj3 = new TextHolder();
                            // Body parts follow the same attribute-name scheme: MIME_TYPE fills
                            // the first slot of the TextHolder, ENCODING the second and DATA the
                            // third.
                            for (int k = 0; k < root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).size(); ++k) {
                                final String attributeValue3;
                                if ((attributeValue3 = root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getAttributeValue(0)).equals("MIME_TYPE") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getElement(0).getText(0) != null) {
                                    obj3.setFirst(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getElement(0).getText(0));
                                }
                                // Unlike its siblings, ENCODING reads the text from the part
                                // element itself rather than from that element's first child.
                                if (attributeValue3.equals("ENCODING") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getText(0) != null) {
                                    obj3.setSecond(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getText(0));
                                }
                                if (attributeValue3.equals("DATA") && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getElement(0).size() > 0 && root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getElement(0).getText(0) != null) {
                                    obj3.setThird(root.getElement(0).getElement(1).getElement(0).getElement(i).getElement(0).getElement(k).getElement(0).getText(0));
                                }
                            }
                            // The holder is attached even when no part matched, and then none of
                            // its three values is set by this loop.
                            obj.setCategory(obj3);
                        }
                    }
                    result = obj;
                } else {
                    // The status text itself becomes the exception message.
                    result = new ServiceException(root.getElement(0).getElement(0).getText(0));
                }
            } else {
                result = new ServiceException("remote xml rpc communication error");
            }
        } catch (Throwable t) {
            // Catching Throwable means errors, not only exceptions, also reach the listener as the
            // result.
            result = t;
        }
        // The listener is called only when removeRequest returns true for this task's kind.
        if (callback.removeRequest(super.getKind())) {
            getListener().onResult(result);
        }
    }
}
