/*
 * Background task that sends a setGender XML-RPC request for one user. run builds the request
 * text, posts it, and turns the reply into "SUCCESS", a ServiceException carrying the reply text,
 * or whatever Throwable was thrown. The result reaches the listener only when the dispatcher's
 * removeRequest for this task's kind returns true.
 */
package unnamed;

public final class SetGenderTask
        extends AbstractRpcTask
{
    private long userId;
    private String gender;
    private RequestDispatcher callback;
    
    public SetGenderTask(long userId, String gender, RequestDispatcher callback, int kind, ResultListener listener)
    {
        super(kind, listener);
        this.userId = userId;
        this.gender = gender;
        this.callback = callback;
    }

    public final void run()
    {
        Object o = null;

        try
        {
        	// 1.Prepare Data for XML Binding
        	new XmlRpcClient();
        	
            long userid = userId;
            String gender = this.gender;
            
            // 2.Transport XML Data
            XmlResponse response = null;
            XmlNode root = null;
        	String value = null;       
        	StringBuffer s = new StringBuffer();
    		s.append("<?xml version='1.0' ?>");
    		s.append("<request service='com:zalrano:service:user:UserService' method='setGender' version='1.1.0'>");
    		s.append("<param name='userid'><long>" + userid + "</long></param>");
    		s.append("<param name='gender'>" + escapeXml(gender) + "</param></request>");
    	
    	// A null response means the post failed and becomes a communication-error
    	// ServiceException.
    	response = XmlRpcClient.post(s.toString());
            
        	//Error Handling
    		if (response == null)
        	{
        		o = new ServiceException("remote xml rpc communication error");
        	}
    		else
    		{
    			root = response.getRoot();            
    			// The first text of the root decides the outcome; any text other than SUCCESS
    			// becomes the exception message.
    			value = root.getText(0);
    			if (value.equals("SUCCESS"))
    			{    			
    				o = "SUCCESS";
    			}
    			else
    			{
    				//populate data and return;
    				o = new ServiceException(value);
    			}   
    		}
        }
        catch (Throwable t)
        {
            // Catching Throwable makes every failure, including errors, reach the listener as the
            // result object.
            o = t;
        }

        if (callback.removeRequest(getKind()))
        {
            getListener().onResult(o);
        }

    }

    // escapes XML markup characters in free text placed inside a request
    private static String escapeXml(String text)
    {
        if (text == null)
        {
            // A null gender is written as the text "null", as plain string concatenation would
            // also do.
            return "null";
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\'': out.append("&apos;"); break;
                case '"': out.append("&quot;"); break;
                // For example, a<b becomes a&lt;b.
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
