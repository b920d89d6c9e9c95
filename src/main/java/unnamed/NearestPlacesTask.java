/*
 * Requests a page of places near a location from a remote XML-RPC service and turns the reply into
 * a Vector of NearestPlacesWrapper objects. The constructor only stores the page size, offset,
 * location and dispatcher, and nothing is sent until run is called. run builds the request XML,
 * posts it through XmlRpcClient.post, walks the response tree by fixed child positions and fills
 * one wrapper per returned entry from its place summary, creator profile and text fields. Every
 * outcome is kept in a single variable: the Vector, a ServiceException built from the status text,
 * or any Throwable raised on the way. That outcome is handed to the listener at the end, and only
 * when the dispatcher's removeRequest call for this task's kind returns true.
 */
package unnamed;

import java.util.Vector;

public final class NearestPlacesTask extends AbstractRpcTask
{
  /**
   * Number of places asked for; it is sent as the num parameter and does not limit how many
   * entries are parsed from the reply.
   */
  private int count;
  /**
   * Sent as the offset parameter, so successive calls with growing offsets can page through the
   * results.
   */
  private int offset;
  /**
   * Centre of the search; a null value makes the request building throw, and that
   * NullPointerException is what the listener then receives.
   */
  private GeoLocation location;
  /**
   * Consulted once at the end of run, with this task's kind, to decide whether the result is
   * delivered.
   */
  private RequestDispatcher callback;
  
  /**
   * Kind and listener go to the superclass and are read back through getKind and getListener in
   * run.
   */
  public NearestPlacesTask(int requestCount, int requestOffset, GeoLocation requestLocation, RequestDispatcher requestCallback, int taskKind, ResultListener taskListener)
  {
    super(taskKind, taskListener);
    
    count = requestCount;
    offset = requestOffset;
    location = requestLocation;
    callback = requestCallback;
  }
  
  public final void run()
  {
    // Every path below assigns this, so the listener gets a Vector, a ServiceException or the
    // caught Throwable, never the initial null.
    Object response = null;
    
    try 
    {
      XmlRpcClient client = new XmlRpcClient();
      
      int requestCount = count;
      int requestOffset = offset;
      GeoLocation requestLocation = location;
      
      StringBuffer requestBuffer = new StringBuffer();
      
      // @formatter=off
      requestBuffer.append("<?xml version='1.0' ?>");  
      requestBuffer.append("<request service='com:zalrano:service:place:PlaceService' method='getNearestPlaces' version='1.1.0'>");
      
      // Values are joined by Java string conversion, for example a count of 20 becomes
      // <int>20</int>.
      requestBuffer.append("<param name='num'><int>" + requestCount + "</int></param>");                
      requestBuffer.append("<param name='offset'><int>" + requestOffset + "</int></param>");  
      requestBuffer.append("<param name='loc'><struct type='com:zalrano:service:library:Location'>");
      
      requestBuffer.append("<field name='LATITUDE'><double>" + requestLocation.getLatitude() + "</double></field>");
      requestBuffer.append("<field name='LONGITUDE'><double>" + requestLocation.getLongitude() + "</double></field>");
      // Boolean string conversion writes lowercase true or false here, while the response parsing
      // below only treats the exact text TRUE as true.
      requestBuffer.append("<field name='FROM_ZALRANO'><boolean>" + requestLocation.isFromProvider() + "</boolean></field></struct></param></request>");                        
      // @formatter=on  
      
 	  String rawRequest = requestBuffer.toString();          
    
      // Performing a post request :
      XmlResponse xmlResponse = XmlRpcClient.post(rawRequest);

      // Got an remote server error here :
      if (xmlResponse == null)
      {
        // A null from post is the only transport failure signalled without an exception, and it
        // gets a fixed message.
        response = new ServiceException("remote xml rpc communication error");
      }     
      else
      {
        // Loading XML nodes into memory :      
        XmlNode root = xmlResponse.getRoot();      
              
        // Evaluating status code :  
        String status = root.getChild(0).getChild(0).getText(0);
        
        // The status is the text of the first child of the first child of root; a null text makes
        // equals throw, and that exception is delivered instead.
        if (status.equals("SUCCESS"))
        {        
          Vector wrappers = new Vector(1);
          
          int host
            , walk
            , side;
          
          XmlNode nextNode
            , nestedNode;
          
          String qname
            , fieldName;
          
          NearestPlacesWrapper placeWrapper;
          
          // Inside root's first child, child 1 holds the result count and child 2 wraps the entry
          // list. A count of 0, or a negative one, leaves the Vector empty, while non-numeric text
          // throws and ends up as the response.
          if (Integer.parseInt(root.getChild(0).getChild(1).getChild(0).getText(0)) > 0)
          {        
            // The bound is the number of entry nodes actually present, not the parsed count, so a
            // count of 3 with two entries yields two wrappers.
            for (host = 0; host <  root.getChild(0).getChild(2).getChild(0).getChildCount(); host++)
            {
              placeWrapper = new NearestPlacesWrapper();              
              
              // Each child of an entry is one field; its first attribute is the field name and its
              // first child holds the value.
              for (walk = 0; walk < root.getChild(0).getChild(2).getChild(0).getChild(host).getChildCount(); walk++)
              {
                nextNode = root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk);
                // The checks below are separate ifs rather than else-ifs, but since the names all
                // differ, at most one branch runs per field node.
                qname = nextNode.getAttribute(0);                
                
                // A place summary is a struct whose children are the fields that fill a
                // UserProfile2, which is then stored as the wrapper's account.
                if (qname.equals("PLACE_SUMMARY"))
                {             
                  UserProfile2 userProfile = new UserProfile2();
                                    
                  for (side = 0; side < root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount(); side++)
                  {
                    nestedNode = root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side);
                    fieldName = nestedNode.getAttribute(0);
                                      
                    // A non-numeric ID makes Long.parseLong throw, which discards every wrapper
                    // built so far and delivers the exception.
                    if (fieldName.equals("ID"))
                    {
                      userProfile.setUserId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0)));
                    }        
                    
                    if (fieldName.equals("NAME"))
                    {
                      // The value is copied only when the value node has children and its first
                      // text is non-null; otherwise the profile keeps whatever its constructor
                      // set.
                      if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0) != null))
                      {                      
                        userProfile.setUserName(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0));
                      }
                    }
                    
                    if (fieldName.equals("THUMBNAIL_URL"))
                    {
                      if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0) != null))
                      {                            
                        userProfile.setAvatarUrl(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0));
                      }                                          
                    }
                    
                    if (fieldName.equals("LOCATION"))
                    {
                      // A location struct holds latitude, longitude and a provider flag at
                      // children 0, 1 and 2, each with its text in that child's first child.
                      GeoLocation geoLocation = new GeoLocation();
                      
                      geoLocation.setLatitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChild(0).getChild(0).getText(0)));
                      geoLocation.setLongitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChild(1).getChild(0).getText(0)));
                      // The comparison is case-sensitive and tolerates null, so only exactly TRUE
                      // sets the flag; true, a missing value or anything else leaves it false.
                      geoLocation.setFromProvider("TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChild(2).getChild(0).getText(0)));
                      
                      userProfile.setLocation(geoLocation);
                    }
                  }
                  // Set even when no field matched, in which case the account is a fresh, unfilled
                  // UserProfile2.
                  placeWrapper.setAccount(userProfile);
                }
                
                if (qname.equals("CREATOR_SUMMARY"))
                {
                  // Creator data goes into a UserProfile, built the same way as the summary but
                  // from its own field names, and is stored as the wrapper's profile.
                  UserProfile userProfile = new UserProfile();
                  
                  for (side = 0; side < root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount(); side++)
                  {
                    nestedNode = root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side);
                    fieldName = nestedNode.getAttribute(0);
                                      
                    if (fieldName.equals("USER_ID"))
                    {
                      // As with ID above, a value that does not parse as a long fails the whole
                      // task rather than just this entry.
                      userProfile.setUserId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0)));
                    }        
                    
                    if (fieldName.equals("DISPLAY_NAME"))
                    {
                      if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0) != null))
                      {                      
                        userProfile.setDisplayName(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0));
                      }
                    }                  
                    
                    if (fieldName.equals("STATUS"))
                    {
                      if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0) != null))
                      {                      
                        userProfile.setStatus(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0));
                      }
                    }                    
                    
                    if (fieldName.equals("THUMBNAIL_URL"))
                    {
                      if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0) != null))
                      {                            
                        userProfile.setThumbnailUrl(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getText(0));
                      }                                          
                    }                     
                    
                    if (fieldName.equals("CURRENT_LOCATION"))
                    {
                      TimedLocation servicedLocation = new TimedLocation();
                      
                      // Each pass checks the attribute of child fl, so only LOCATION children
                      // are read as a location; when several are read, the last one wins.
                      for (int fl = 0; fl < root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChildCount(); fl++)
                      {
                        if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChild(fl).getAttribute(0)).equals("LOCATION"))
                        {
                          GeoLocation geoLocation = new GeoLocation();
                          
                          geoLocation.setLatitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChild(fl).getChild(0).getChild(0).getChild(0).getText(0)));
                          geoLocation.setLongitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChild(fl).getChild(0).getChild(1).getChild(0).getText(0)));
                          geoLocation.setFromProvider("TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChild(side).getChild(0).getChild(fl).getChild(0).getChild(2).getChild(0).getText(0)));
                          
                          servicedLocation.setLocation(geoLocation);                          
                        }
                      }
                      // Assigned even when no LOCATION child was found, giving a TimedLocation
                      // with no location set.
                      userProfile.setCurrentLocation(servicedLocation);
                    }
                  }
                  placeWrapper.setProfile(userProfile);
                }
                
                if (qname.equals("FOLDER"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    String folder = root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0);
                  }
                }
                
                // As in PlaceFetchTask, DESCRIPTION goes to the label, ADDRESS to the description
                // and URL to the url.
                if (qname.equals("DESCRIPTION"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    // The same copy guard as the profile fields applies, so an empty DESCRIPTION
                    // leaves the label unchanged.
                    placeWrapper.setLabel(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0));
                  }
                }
                
                if (qname.equals("ADDRESS"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    placeWrapper.setDescription(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0));
                  }
                }        
                
                if (qname.equals("PHONE"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    // PHONE text also goes to the label, so when an entry has both DESCRIPTION and
                    // PHONE, whichever comes later among its children decides the label.
                    placeWrapper.setLabel(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0));
                  }
                }
                
                if (qname.equals("URL"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    placeWrapper.setUrl(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0));
                  }
                }       
                
                if (qname.equals("CATEGORY"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getText(0) != null))
                  {
                    String category = root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getText(0);
                  }                
                }              
                
                if (qname.equals("PERMISSIONS"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getText(0) != null))
                  {
                    String permissions = root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getText(0);
                  }                
                }    
                
                if (qname.equals("INAPPROPRIATE"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    boolean inappropriate = "TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0));
                  }                
                }      
                
                if (qname.equals("DISTANCE"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    // The DISTANCE text must parse as a long; a decimal such as 12.5 makes
                    // Long.parseLong throw and fails the task. The parsed number is stored through
                    // setCreatedAt.
                    placeWrapper.setCreatedAt(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0)));
                  }
                }                 
                
                if (qname.equals("VIEWS"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    int views = Integer.parseInt(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0));
                  }                
                }

                if (qname.equals("CREATION_DATETIME"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    // Parsed as a long and stored through setUpdatedAt; the same parse failure
                    // rule as above applies.
                    placeWrapper.setUpdatedAt(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0)));
                  }                
                }                
                
                if (qname.equals("MODIFICATION_DATETIME"))
                {
                  if ((root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getChildCount() > 0) && (root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0) != null))
                  {
                    long lastModified = Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(host).getChild(walk).getChild(0).getText(0));
                  }                
                }              
              }
              // One wrapper is added per entry node, whether or not any of its fields matched a
              // known name.
              wrappers.addElement(placeWrapper);
            }        
          }
          // Reached only on SUCCESS; the Vector is empty when the count was not positive.
          response = wrappers;
        }      
        else
        {
          // The status text itself becomes the exception message, so a status of FAILURE yields a
          // ServiceException carrying FAILURE.
          response = new ServiceException(status);
        }
      }          
    }
    catch (Throwable error) // for Throwable in case of some other error occurred
    {
      // Catching Throwable also covers number format, null pointer and child index errors from an
      // unexpected response tree, so the listener sees those instead of run throwing.
      response = error;
    }
  
    // Delivery depends only on the boolean from removeRequest for this kind; when it returns
    // false, the response is dropped without calling the listener.
    if (callback.removeRequest(getKind()))
    {
      getListener().onResult(response);
    }    
  }  
}
