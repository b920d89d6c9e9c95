package unnamed;

/**
 * Sends setDisplayName for one user and reports the status text on success, or an error object, to
 * the listener.
 */
public final class SetDisplayNameTask extends AbstractRpcTask
{
  private long userId;
  private String displayName;
  private RequestDispatcher callback;
  
  public SetDisplayNameTask(long requestUserId, String requestDisplayName, RequestDispatcher requestCallback, int taskKind, ResultListener taskListener)
  {
    super(taskKind, taskListener);
    
    userId = requestUserId;
    displayName = requestDisplayName;
    callback = requestCallback;
  }
  
  public final void run()
  {
    Object response = null;
    
    try 
    {
      XmlRpcClient client = new XmlRpcClient();
      
      long requestUserId = userId;
      String requestDisplayName = displayName;
      
      StringBuffer requestBuffer = new StringBuffer();
      
      // @formatter=off
      requestBuffer.append("<?xml version='1.0' ?>");  
      requestBuffer.append("<request service='com:zalrano:service:user:UserService' method='setDisplayName' version='1.1.0'>");
      
      requestBuffer.append("<param name='userid'><long>" + requestUserId + "</long></param>");                
      // The display name is escaped so that characters such as < or & stay text; a null name is
      // appended as the text "null".
      requestBuffer.append("<param name='displayname'><string>" + escapeXml(requestDisplayName) + "</string></param></request>");                        
      // @formatter=on  
      
 	  String rawRequest = requestBuffer.toString();          
    
      // Performing a post request :
      XmlResponse xmlResponse = XmlRpcClient.post(rawRequest);
      
      // Got an remote server error here :
      if (xmlResponse == null)
      {
        response = new ServiceException("remote xml rpc communication error");
      }     
      else
      {
        // Loading XML nodes into memory         
        TagNode root = xmlResponse.getRoot();
              
        // Evaluating status code :  
        String status = root.getText(0);
              
        if (status.equals("SUCCESS"))
        {             
          response = status;
        }        
        else
        {
          response = new ServiceException(status);
        }
      }          
    }
    catch (Throwable error) // for Throwable in case of some other error occurred
    {
      response = error;
    }
  
    // As in the other tasks, only a request still registered with the dispatcher gets its result
    // delivered.
    if (callback.removeRequest(getKind()))
    {
      getListener().onResult(response);
    }    
  }  
  
  // Escapes XML special characters so the value cannot alter the request markup.
  private static String escapeXml(String value)
  {
    // Null is returned unchanged; string concatenation then writes it as "null".
    if (value == null)
    {
      return null;
    }
    
    StringBuffer escaped = new StringBuffer();
    
    for (int i = 0; i < value.length(); i++)
    {
      char ch = value.charAt(i);
      
      switch (ch)
      {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        // Both quote kinds are escaped, so the value is also valid inside an attribute; for
        // example, O'Neil becomes O&apos;Neil.
        case '\'': escaped.append("&apos;"); break;
        case '"': escaped.append("&quot;"); break;
        default: escaped.append(ch);
      }
    }
    return escaped.toString();
  }
}
