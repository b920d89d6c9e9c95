package unnamed;

/**
 * sets the relationship to a user
 *
 */
public final class SetRelationshipTask extends AbstractRpcTask {
    private long userId;
    private String relationship;
    private RequestDispatcher responder;


    /**
     * Constructor for the SetRelationshipTask object
     *
     * @param userId       id of the user
     * @param relationship relationship to set
     * @param responder    dispatcher the request is registered with
     * @param kind         kind of the request
     * @param listener     receives the result
     */
    public SetRelationshipTask(long userId, String relationship, RequestDispatcher responder,int kind, ResultListener listener) {
      super(kind,listener);
        this.userId = userId;
        this.relationship = relationship;
        this.responder = responder;
    }


    /**
     * The main processing method for the SetRelationshipTask object
     */
    public final void run() {
        Object result = null;
        try {
            new XmlRpcClient();


                 String outXml = null;

                // 1.build xml request
                StringBuffer xml = new StringBuffer();
                xml.append("<?xml version='1.0' ?>");
                xml.append("<request service='com:zalrano:service:user:UserService' method='setRelationship' version='1.1.0'>");
                xml.append(new StringBuffer().append("<param name='userid'><long>").append(userId).append("</long></param>").toString());
                // The relationship is escaped so it cannot break the request markup. A null
                // relationship is appended as the text "null".
                xml.append(new StringBuffer().append("<param name='relationship'><string>").append(escapeXml(relationship)).append("</string></param></request>").toString());

                // build request string ready to send
                outXml = xml.toString();

                XmlResponse response = null;

                // 2. send request to rpc server
                if ((response = XmlRpcClient.post(outXml)) == null)
                    throw new ServiceException("remote xml rpc communication error");


                // 3. parse response
                String exception;
                TagNode root = response.getRoot();
                // Only a first root attribute equal to "SUCCESS" counts as success. Any other
                // value becomes the exception message.
                if ((exception = root.getAttribute(0)).equals("SUCCESS"))
                {
                  result = "SUCCESS";
                }
                else
                {
                  result = new ServiceException(exception);
                }

        } catch (Throwable t) {
            result = t;
        }
        // The listener is called only if removeRequest returns true for this kind. Otherwise the
        // result is discarded.
        if (responder.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }

    // escapes the characters that would break the xml request
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\'': out.append("&apos;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

}
