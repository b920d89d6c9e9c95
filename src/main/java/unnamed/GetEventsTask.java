/*
 * Runs one remote call that asks an event service for a page of events for a user, built as an XML
 * request and sent with XmlRpcClient.post. On success it walks the reply tree by fixed child
 * positions and turns each event node into a MessageRecord, collecting them in a Vector. Nested
 * USER_SUMMARY and TARGET_SUMMARY blocks become a UserProfile and a ChannelEntry attached to the
 * record. Whatever comes out, whether the Vector, a ServiceException or a caught Throwable, is
 * sent to the result listener, but only if the dispatcher's removeRequest call returns true.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds the query arguments given at construction; run reads them and reports a single result, so
 * each instance describes one request.
 */
public final class GetEventsTask extends AbstractRpcTask
{
  /**
   * Dispatcher asked in run to drop this task's pending request; its answer decides whether the
   * result is delivered.
   */
  private RequestDispatcher listener;
  private long userId;
  private int num;
  private int offset;
  /**
   * Sent as the usereventsonly parameter, rendered as the text TRUE or FALSE.
   */
  private boolean userEventsOnly;

  /**
   * Passes taskKey and aListener to the superclass; the listener later receives the result through
   * getListener.
   */
  public GetEventsTask(long userId, int num, int offset, boolean flag, RequestDispatcher parserListener, int taskKey, ResultListener aListener)
  {
    super(taskKey, aListener);
  
    this.userId = userId;
    this.num = num;
    this.offset = offset;
    userEventsOnly = flag;
    listener = parserListener;
  }

  /**
   * Never throws to its caller: every failure inside the try becomes the result object, so the
   * listener sees either a Vector of MessageRecord or an error object.
   */
  public final void run()
  {
    Object result = null;

    try
    {
      XmlRpcClient rpcClient = new XmlRpcClient();
      XmlResponse xmlRpcResponse;
      XmlNode responseRoot;
      String errorCode;
      // Copies the fields into locals so the request is built from the values as read at the start
      // of the call.
      long userId = this.userId;
      int num = this.num;
      int offset = this.offset;
      boolean userEventsOnly = this.userEventsOnly;
      String flagStr = userEventsOnly ? "TRUE" : "FALSE";

      // Numbers are appended with Java's decimal conversion, so userId 42, num 10, offset 20 give
      // params holding 42, 10 and 20.
      StringBuffer requestBuffer = new StringBuffer();
      requestBuffer.append("<?xml version='1.0' ?>");
      requestBuffer.append("<request service='com:zalrano:service:event:EventService' " +
            "method='getEvents' version='1.1.0'>");
      requestBuffer.append("<param name='userid'><long>" + userId + "</long></param>");
      requestBuffer.append("<param name='num'><int>" + num + "</int></param>");
      requestBuffer.append("<param name='offset'><int>" + offset + "</int></param>");
      requestBuffer.append("<param name='usereventsonly'><boolean>" + flagStr + "</boolean></param>");
      requestBuffer.append("</request>");

      // A null response from post is reported as a ServiceException, not an empty list.
      if ((xmlRpcResponse = XmlRpcClient.post(requestBuffer.toString())) == null)
      {
        result = new ServiceException("remote xml rpc communication error");
      }
      else
      {
        // The status code is the text of the first child of the first child under the root's first
        // child; any value other than SUCCESS is passed on as the message of a ServiceException.
        if ((errorCode = (responseRoot = xmlRpcResponse.getRoot())
            .getChild(0).getChild(0).getText(0)).equals("SUCCESS"))  // request was successful
        {
          // Stays empty when the reported count is zero or below, so such a reply yields an empty
          // Vector.
          Vector records = new Vector(1);
          //
          // get total number of events
          //
          int resultCount = 0;
          
          // The reported total only decides whether parsing runs at all; the loop below is bounded
          // by the actual number of event nodes. A count of 5 with 3 event nodes yields 3 records,
          // and a count of 0 yields none even if nodes exist.
          if ((resultCount = Integer.parseInt(responseRoot
              .getChild(0).getChild(1).getChild(0).getText(0))) > 0)
          {
            // loop through all event nodes
            int i = 0;
            // Each do/while(true) here checks its bound first and breaks, so it acts as a for loop
            // and runs zero times over an empty list.
            do
            {
              String tagName;
              String summaryTag;
              String locationTag;
              MessageRecord message;

              if (i >= responseRoot
                  .getChild(0).getChild(2).getChild(0).childCount())
                break;

              // A fresh record per event node; any field whose tag is absent stays at the record's
              // initial value.
              message = new MessageRecord();

              // Child tags of an event may come in any order; tags matching none of the names
              // below are skipped, and a repeated tag overwrites what the earlier one set.
              int k = 0;
              do
              {
                if (k >= responseRoot
                    .getChild(0).getChild(2).getChild(0).getChild(i).childCount())
                  break;

                // The tag name read here is tested against each name in turn through separate if
                // statements.
                if ((tagName = responseRoot
                    .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getName(0)).equals("ID"))
                {
                  long id = Long.parseLong(responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getText(0));
                }

                // The summary's fields sit one level deeper, under the first child of this tag,
                // and each field's value is the text of that field's first child.
                if (tagName.equals("USER_SUMMARY"))
                {
                  UserProfile userProfile = new UserProfile();

                  int m = 0;
                  do
                  {
                    if (m >= responseRoot
                        .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).childCount())
                      break;

                    if ((summaryTag = responseRoot
                        .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getName(0)).equals("USER_ID"))
                    {
                      long summaryUserId = Long.parseLong(responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getText(0));
                      userProfile.setUserId(summaryUserId);
                    }

                    if (summaryTag.equals("DISPLAY_NAME"))
                    {
                      String displayName = responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getText(0);
                      userProfile.setDisplayName(displayName);
                    }

                    // Status is set only when the field has a child that itself has a child and
                    // the text is not null; otherwise the profile keeps its initial status.
                    if (summaryTag.equals("STATUS"))
                    {
                      if (responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).childCount() > 0
                          && responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).childCount() > 0
                          && responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getText(0) != null)
                      {
                        String status = responseRoot
                            .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getText(0);
                        userProfile.setStatus(status);
                      }
                    }

                    if (summaryTag.equals("THUMBNAIL_URL"))
                    {
                      String thumbnailUrl = responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getText(0);
                      userProfile.setThumbnailUrl(thumbnailUrl);
                    }

                    // Only LOCATION entries inside the current-location block are used; if several
                    // appear, the last one replaces the earlier ones in the TimedLocation.
                    if (summaryTag.equals("CURRENT_LOCATION"))
                    {
                      TimedLocation location = new TimedLocation();

                      int j = 0;
                      do
                      {
                        if (j >= responseRoot
                            .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).childCount())
                          break;

                        locationTag = responseRoot
                            .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getChild(j).getName(0);

                        // Latitude, longitude and the flag are read by position, as the first,
                        // second and third child of the location's first child, so their order in
                        // the reply matters.
                        if (locationTag.equals("LOCATION"))
                        {
                          GeoLocation geoLocation = new GeoLocation();

                          double latitude = Double.parseDouble(responseRoot
                              .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getChild(j).getChild(0).getChild(0).getChild(0).getText(0));
                          geoLocation.setLatitude(latitude);

                          double longitude = Double.parseDouble(responseRoot
                              .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getChild(j).getChild(0).getChild(1).getChild(0).getText(0));
                          geoLocation.setLongitude(longitude);

                          // The comparison is case-sensitive: only the exact text TRUE sets the
                          // flag, and true or a missing value gives false.
                          boolean isFlagged = responseRoot
                              .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(m).getChild(0).getChild(j).getChild(0).getChild(2).getChild(0).getText(0).equals("TRUE");
                          geoLocation.setFlagged(isFlagged);

                          location.setLocation(geoLocation);
                        }
                        j++;
                      }
                      while (true);

                      // Set even when no LOCATION entry was found, leaving a TimedLocation without
                      // a location.
                      userProfile.setCurrentLocation(location);
                    }
                    m++;
                  }
                  while (true);

                  // The assembled profile is stored on the record through setType.
                  message.setType(userProfile);
                }

                // The creation time is parsed as a long and stored through setId; non-numeric text
                // throws and the whole call reports that exception.
                if (tagName.equals("CREATION_DATETIME"))
                {
                  long creationDateTime = Long.parseLong(responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getText(0));
                  message.setId(creationDateTime);
                }

                // Unlike the other fields, the operation text is read from the tag node itself,
                // guarded by a child count above zero and non-null text.
                if (tagName.equals("OPERATION"))
                {
                  if (responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).childCount() > 0
                      && responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getText(0) != null)
                  {
                    String operation = responseRoot
                        .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getText(0);
                    message.setTitle(operation);
                  }
                }

                // The description is read only when the tag has a child that itself has children;
                // otherwise the record's URL stays unset.
                if (tagName.equals("DESCRIPTION"))
                {
                  if (responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).childCount() > 0
                          && responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).childCount() > 0)
                  {
                    String description = responseRoot
                        .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getText(0);
                    message.setUrl(description);
                  }
                }

                // Builds the channel from ID, NAME and THUMBNAIL_URL children found under the
                // tag's first child, in any order.
                if (tagName.equals("TARGET_SUMMARY"))
                {
                  ChannelEntry channel = new ChannelEntry();

                  int l = 0;
                  do
                  {
                    if (l >= responseRoot
                        .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).childCount())
                      break;

                    if ((summaryTag = responseRoot
                        .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(l).getName(0)).equals("ID"))
                    {
                      long id = Long.parseLong(responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(l).getChild(0).getText(0));
                      channel.setId(id);
                    }

                    if (summaryTag.equals("NAME"))
                    {
                      String name = responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(l).getChild(0).getText(0);
                      channel.setName(name);
                    }

                    // The thumbnail address is stored through setTitle.
                    if (summaryTag.equals("THUMBNAIL_URL"))
                    {
                      String thumbnailUrl = responseRoot
                          .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(l).getChild(0).getText(0);
                      channel.setTitle(thumbnailUrl);
                    }
                    l++;
                  }
                  while (true);

                  message.setOwner(channel);
                }

                // Reads a top-level location with the same positional layout as inside the
                // current-location block.
                if (tagName.equals("LOCATION"))
                {
                  GeoLocation geoLocation = new GeoLocation();

                  double latitude = Double.parseDouble(responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(0).getChild(0).getText(0));
                  geoLocation.setLatitude(latitude);

                  double longitude = Double.parseDouble(responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(1).getChild(0).getText(0));
                  geoLocation.setLongitude(longitude);

                  boolean isFlagged = responseRoot
                      .getChild(0).getChild(2).getChild(0).getChild(i).getChild(k).getChild(0).getChild(2).getChild(0).getText(0).equals("TRUE");
                  geoLocation.setFlagged(isFlagged);
                }
                k++;
              }
              while (true);

              // Each event node adds exactly one record, in reply order, even if none of its tags
              // matched.
              records.addElement(message);
              i++;
            }
            while (true);
          }

          //
          // return the vector that contains the events
          //
          result = records;
        }
        else // handle xml-rpc error code
        {
          // Carries the service's own status code text as the message.
          result = new ServiceException(errorCode);
        }
      }
    }
    catch (Throwable t)
    {
      // Catches parse failures from parseInt, parseLong and parseDouble and anything thrown while
      // sending or walking the reply, and hands it on unchanged instead of rethrowing.
      result = t;
    }

    // clean up listener records
    if (listener.removeRequest(getKind()))
    {
      // Reached only when removeRequest returns true; otherwise the result is dropped and the
      // listener is not called.
      getListener().onResult(result);
    }
  }
}
