/*
 * Sends one user's books text to a remote user service as a single XML request and reports the
 * outcome to a listener. run builds the request from the userId and books fields, posts it with
 * XmlRpcClient, and turns the reply into one result object. That object is the string SUCCESS, a
 * ServiceException holding the server's text, a ServiceException when no response arrives, or any
 * Throwable caught on the way. It is handed on only after the dispatcher agrees to drop the
 * request of this kind.
 */
package unnamed;

public final class BooksUpdateTask extends AbstractRpcTask
{
    private long userId;
    private String books;

    private RequestDispatcher scheduler;

    public BooksUpdateTask (
            long userId,
            String books,
            RequestDispatcher scheduler,
            int kind, ResultListener listener)
    {
        super (kind, listener);
        this.userId = userId;
        this.books = books;
        this.scheduler = scheduler;
    }

    public final void run ()
    {
        Object result = null;
        try
        {
            XmlRpcClient xmlRpcClient = new XmlRpcClient ();
            final long userId_ = userId;
            final String books_ = books;
            StringBuffer request = new StringBuffer ();
            request.append ("<?xml version='1.0' ?>");
            request.append ("<request " +
                    "service='com:zalrano:service:user:UserService' " +
                    "method='setBooks' " +
                    "version='1.1.0'>");
            request.append ("<param name='userid'><long>").append (userId_).append ("</long></param>");
            // The books text is escaped because it sits inside element content; a null value comes
            // back null from escapeXml, and StringBuffer then appends the four letters null.
            request.append ("<param name='books'><string>").append (escapeXml (books_)).append ("</string></param>");
            request.append ("</request>");

            XmlResponse response = xmlRpcClient.post (request.toString ());
            if (response == null)
            {
                result = new ServiceException ("remote xml rpc communication error");
            }
            else
            {
                XmlNode root = response.getRoot ();
                // This local shadows the books field and holds the server's first text node, not
                // the user's data; a missing text node throws and is caught below as the result.
                String books = root.getText (0);
                if (books.equals ("SUCCESS"))
                {
                    result = "SUCCESS";
                }
                else
                {
                    result = new ServiceException (books);
                }

            }
        }
        catch (Throwable e)
        {
            result = e;
        }
        // Delivery depends on removeRequest returning true, so a request the dispatcher no longer
        // holds gets no callback.
        if (scheduler.removeRequest (super.getKind ()))
        {
            getListener ().onResult (result);
        }
    }

    // escapes characters that would break the XML request
    private static String escapeXml (String text)
    {
        // Null passes straight through as null rather than becoming an empty string.
        if (text == null)
        {
            return null;
        }
        // Walks the text one char at a time, replacing each of the five listed characters with its
        // entity and copying any other, so "A&B<c>" becomes "A&amp;B&lt;c&gt;".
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
