/*
 * Requests a user's account image over XML-RPC and hands either the returned link text or a
 * failure object to the listener. run builds a request carrying the user id and size, posts it,
 * and reads a status code from the response root. SUCCESS yields a string, any other code yields a
 * ServiceException, and a thrown Throwable is passed on as it is. The listener is called only if
 * the dispatcher still holds this task's request kind.
 */
package unnamed;

public final class FetchAccountImageTask
    extends AbstractRpcTask
{

    private long userId;
    private String size;
    private RequestDispatcher callback;

    public FetchAccountImageTask(long userId, String size, RequestDispatcher callback, int operation, ResultListener task)
    {
        super(operation, task);
        this.userId = userId;
        this.size = size;
        this.callback = callback;
    }

    public final void run()
    {
        Object outs = null;
        try
        {
            XmlRpcClient client = new XmlRpcClient();
            long userId = this.userId;
            String size = this.size;
            
            StringBuffer xml_params = new StringBuffer();
            xml_params.append("<?xml version='1.0' ?>");
            xml_params.append("<request service='com:zalrano:service:user:UserService' method='getAccountImage' version='1.1.0'>");
            xml_params.append(new StringBuffer().append("<param name='userid'><long>").append(userId).append("</long></param>").toString());
            xml_params.append(new StringBuffer().append("<param name='size'>").append(size).append("</param></request>").toString());
            
            // A null response becomes a ServiceException result instead of being thrown.
            XmlResponse resp = XmlRpcClient.post(xml_params.toString());
            if(resp == null)
            {
                outs = new ServiceException("remote xml rpc communication error");
            } else
            {
                XmlNode params = resp.getRoot();
                String code = params.b(0).b(0).c(0);
                if(code.equals("SUCCESS"))
                {
                    String href = params.b(0).b(1).b(0).c(0);
                    outs = href;
                } else
                {
                    outs = new ServiceException(code);
                }
            }
        } catch(Throwable t)
        {
            outs = t;
        }
        // removeRequest gates delivery: if the request kind is no longer registered, the result is
        // dropped silently.
        if(callback.removeRequest(getKind()))
            getListener().onResult(outs);
    }
}
