/*
 * Sends a user's status text to a remote user service and, once the server confirms, stores it in
 * MainCanvas.gameState. run escapes the text into one XML request, posts it, and reads the first
 * text of the reply's root. SUCCESS updates local state and yields the string SUCCESS, and any
 * other text a ServiceException with it. No reply or a thrown error becomes the result, which
 * reaches the listener only if the dispatcher still held this request kind.
 */
package unnamed;

public final class StatusUpdateTask extends AbstractRpcTask
{
    private long userId;
    private String status;

    private RequestDispatcher scheduler;

    public StatusUpdateTask (
            long userId,
            String status,
            RequestDispatcher scheduler,
            int kind, ResultListener resultHandler)
    {
        super (kind, resultHandler);
        this.userId = userId;
        this.status = status;
        this.scheduler = scheduler;
    }

    public final void run ()
    {
        Object result = null;
        try
        {
            XmlRpcClient xmlRpcClient = new XmlRpcClient ();
            final long userId_ = userId;
            final String status_ = status;
            StringBuffer request = new StringBuffer ();
            request.append ("<?xml version='1.0' ?>");
            request.append ("<request " +
                    "service='com:zalrano:service:user:UserService' " +
                    "method='setStatus' " +
                    "version='1.1.0'>");
            request.append ("<param name='userid'><long>").append (userId_).append ("</long></param>");
            // A null status comes back null from escapeXml and is written as the text null.
            request.append ("<param name='status'><string>").append (escapeXml (status_)).append ("</string></param>");
            request.append ("</request>");

            XmlResponse response = xmlRpcClient.post (request.toString ());
            if (response == null)
            {
                result = new ServiceException ("remote xml rpc communication error");
            }
            else
            {
                XmlNode root = response.getRoot ();
                // This local shadows the field and holds the server reply; the user's status is
                // reached below through this.status.
                String status = root.getText (0);
                if (status.equals ("SUCCESS"))
                {
                    // Local state changes only after the server reports SUCCESS, so a failed or
                    // lost request leaves the old status in place.
                    MainCanvas.gameState.setStatus (this.status);
                    result = "SUCCESS";
                }
                else
                {
                    result = new ServiceException (status);
                }

            }
        }
        catch (Throwable e)
        {
            result = e;
        }
        if (scheduler.removeRequest (getKind ()))
        {
            getListener ().onResult (result);
        }
    }

    // escapes characters that would break the XML request
    private static String escapeXml (String text)
    {
        // Null input returns null rather than an empty string.
        if (text == null)
        {
            return null;
        }
        // Each of the five listed characters is replaced by its entity and any other is copied, so
        // "Tom's <b>" becomes "Tom&apos;s &lt;b&gt;".
        StringBuffer escaped = new StringBuffer ();
        for (int i = 0; i < text.length (); i++)
        {
            char ch = text.charAt (i);
            switch (ch)
            {
            case '&':
                escaped.append ("&amp;");
                break;
            case '<':
                escaped.append ("&lt;");
                break;
            case '>':
                escaped.append ("&gt;");
                break;
            case '\'':
                escaped.append ("&apos;");
                break;
            case '"':
                escaped.append ("&quot;");
                break;
            default:
                escaped.append (ch);
            }
        }
        return escaped.toString ();
    }
}
