/*
 * Background task that stores a user's position on the server and then reads it back. run posts
 * setCurrentLocation with latitude, longitude, a source flag and an optional description. Once
 * that succeeds, it posts getCurrentLocation, parses the reply into a TimedLocation, saves the
 * location to the profile, moves the current page there and saves the description. Painting is
 * re-enabled on every path, and the result reaches the listener only when removeRequest for this
 * kind returns true.
 */
package unnamed;

public final class SetLocationTask
        extends AbstractRpcTask
{
    private long userId;
    private GeoLocation location;
    private String description;
    private RequestDispatcher callback;

    public SetLocationTask(long userId, GeoLocation location, String description,
    		RequestDispatcher callback, int kind, ResultListener listener)
    {
        super(kind, listener);
        this.userId = userId;
        this.location = location;
        this.description = description;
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
            GeoLocation geoLocation = location;
            String description =this. description;
            
            // 2.Transport XML Data
            //setCurrentLocation
            XmlResponse response = null;
            XmlNode root = null;
        	String value = null;       
        	StringBuffer s = new StringBuffer();
    		s.append("<?xml version='1.0' ?>");
    		s.append("<request service='com:zalrano:service:user:UserService' method='setCurrentLocation' version='1.1.0'>");
    		s.append("<param name='userid'><long>" + userid + "</long></param>");
    		s.append("<param name='lat'><double>" + geoLocation.getLatitude() + "</double></param>");
    		s.append("<param name='lon'><double>" + geoLocation.getLongitude() + "</double></param>");
    		s.append("<param name='fromgypsii'><boolean>" + geoLocation.isFromZalrano() + "</boolean></param>");
    		// The description parameter is sent only when it is non-null and non-empty.
    		if (description != null && !description.equals("")) {
		s.append("<param name='description'><string>" + escapeXml(description) + "</string></param>");
    	}
    	s.append("</request>");
    	
    	response = XmlRpcClient.post(s.toString());
            
        	//Error Handling
    		if (response == null)
        	{
        		// A null reply to the first request becomes a communication-error
        		// ServiceException.
        		o = new ServiceException("remote xml rpc communication error");
        	}
    		else
    		{
    			root = response.getRoot();            
    			value = root.getText(0);
    			if (value.equals("SUCCESS"))
    			{                		              		
    				//getCurrentLocation
            		//Prepare Data for XML Binding
                	new XmlRpcClient();
                	
                    userid = userId;
                    
            		//Transport XML Data
            		s = new StringBuffer();
            		s.append("<?xml version='1.0' ?>");
            		s.append("<request service='com:zalrano:service:user:UserService' method='getCurrentLocation' version='1.1.0'>");
            		s.append("<param name='userid'><long>" + userid + "</long></param>");
            	
            	s.append("</request>");
            	
            	// The second request is sent only after the first returned SUCCESS.
            	response = XmlRpcClient.post(s.toString());
                
            	//Error Handling
        		if (response == null)
            	{
            		// A null reply to the second request leaves the outcome unchanged, and o is
            		// still set to SUCCESS below.
            		new ServiceException("remote xml rpc communication error");
            	}
        		else
        		{
        			root = response.getRoot();            
                    // The status is read from root, child 0, child 0; the data fields are the
                    // children of root, child 0, child 1, child 0.
                    value = root.child(0).child(0).getText(0);
                    if (value.equals("SUCCESS"))
                    {                		              		
    					//populate data and return;
    					TimedLocation timedLocation = new TimedLocation();
                 	
                        for (int i=0; i<root.child(0).child(1).child(0).childCount(); i++)
                        {
                        	
                        	String name = root.child(0).child(1).child(0).child(i).getName(0);
                        	// DATETIME is parsed only when it has a child with a child and
                        	// non-null text, and it is read with Long.parseLong.
                        	if (name.equals("DATETIME")&& root.child(0).child(1).child(0).child(i)
    						.childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0)
    						.childCount() > 0 && root.child(0).child(1).child(0).child(i).child(0)
    						.getText(0)!= null) {
                        		long datetime = Long.parseLong(root.child(0).child(1).child(0).child(i)
    						.child(0).getText(0));
                        		timedLocation.setDatetime(datetime);
                        	}
                        	// A LOCATION field holds latitude, longitude and the source flag as
                        	// children 0, 1 and 2; the flag is true only for the exact text TRUE.
                        	if (name.equals("LOCATION")) {
                        		GeoLocation geoLocation2 = new GeoLocation();
                        		double latitude =
    					Double.parseDouble(root.child(0).child(1).child(0).child(i).child(0).child(0).child(0).getText(0));
                        		geoLocation2.setLatitude(latitude);
                        		double longitude =
    					Double.parseDouble(root.child(0).child(1).child(0).child(i).child(0).child(1).child(0).getText(0));
                        		geoLocation2.setLongitude(longitude);
                        		boolean fromZalrano = "TRUE".equals(root.child(0).child(1).child(0).child(i).child(0)
    						.child(2).child(0).getText(0));
                        		geoLocation2.setFromZalrano(fromZalrano);
                        		timedLocation.setLocation(geoLocation2);
                        	}
    					}
						// The page move happens under MainCanvas.lock, so it does not interleave
						// with UI callbacks that hold the same lock.
						MainCanvas.gameState.getProfile().setLocation(timedLocation.getLocation());
						synchronized (MainCanvas.lock) {
                    		MainCanvas.currentPage.moveTo(timedLocation.getLocation());
                    	}
						// The description is stored under the same non-empty condition that
						// governed sending it.
						if (description != null && !description.equals(""))
						{
							MainCanvas.gameState.setDescription(description);
						}
                    }
                	           		
            	}
    					// SUCCESS is the result whenever the first call succeeded, whatever the
    					// second call returned.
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
            // Parse failures from Long.parseLong or Double.parseDouble also end here and are
            // passed to the listener.
            o = t;
        }

        // Painting is re-enabled before the listener runs, on success and on failure alike.
        MainCanvas.currentPage.setPaintEnabled(true);
        if (callback.removeRequest(getKind()))
        {
        	getListener().onResult(o);
        }
    }

    // escapes XML markup characters in free text placed inside a request
    private static String escapeXml(String text)
    {
        // There is no null check here; the only caller passes a description already tested
        // non-null and non-empty.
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
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
