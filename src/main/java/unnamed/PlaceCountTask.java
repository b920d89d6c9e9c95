/*
 * Asks a remote user service how many places a user has. The count goes to the listener as a
 * decimal string. On failure the listener gets a ServiceException or the caught Throwable instead.
 * As with the comments task, delivery happens only while the dispatcher still holds the request.
 */
package unnamed;

public final class PlaceCountTask extends AbstractRpcTask
{
private RequestDispatcher dispatcher;
private long              userId;

public PlaceCountTask(long userId, RequestDispatcher dispatcher, int requestId, ResultListener listener)
{
    super(requestId, listener);
    this.userId     = userId;
    this.dispatcher = dispatcher;
}

public final void run()
{
    Object result = null;

    try
    {
        XmlRpcClient client = new XmlRpcClient();
        long         userId = this.userId;
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version='1.0' ?>");
        buffer.append("<request service='com:zalrano:service:user:UserService' method='getPlaceCount' version='1.1.0'>");
        buffer.append("<param name='userid'><long>" + userId + "</long></param>");
        buffer.append("</request>");
        XmlResponse response = XmlRpcClient.post(buffer.toString());

        if (response == null)
        {
            result = new ServiceException("remote xml rpc communication error");
        }
        else
        {
            XmlNode node = response.getRoot();
            String  str  = node.getChild(0).getChild(0).getValue(0);

            if (str.equals("SUCCESS"))
            {
                // The count is read from child 1 of the response body, e.g. a reply value of 7
                // becomes the string "7".
                int count = Integer.parseInt(node.getChild(0).getChild(1).getChild(0).getValue(0));
                result = "" + count;
            }
            else
            {
                result = new ServiceException(str);
            }
        }
    }
    catch (Throwable t)
    {
        // A non-numeric count throws in parseInt and ends up here as the result.
        result = t;
    }

    // only the still registered request delivers its result
    if (dispatcher.removeRequest(super.getKind()))
    {
        getListener().onResult(result);
    }
}
}
