/*
 * Fetches one page of a user's friends. run builds an XML-RPC getFriends request from the stored
 * user id, count, offset and sort type, posts it through XmlRpcClient.post, and walks the returned
 * tree into a Vector of PlaceInfo entries. Each run produces one outcome object: that Vector, a
 * ServiceException for a null response or a non-SUCCESS status, or whatever Throwable was raised
 * while building, sending or parsing. The outcome reaches the listener only if the dispatcher
 * still held a request of this task's kind, and that check comes after the network work and
 * parsing are done.
 */
package unnamed;

import java.util.Vector;

public final class GetFriendsTask extends AbstractRpcTask
{

    /**
     * Only copies its arguments. kind and listener go to the superclass, and kind is later passed
     * to dispatcher.removeRequest to decide whether the result is delivered.
     */
    public GetFriendsTask(long userId, int num, int offset, String sorttype, RequestDispatcher requestdispatcher, int kind, ResultListener listener)
    {
        super(kind, listener);
        this.userId = userId;
        this.num = num;
        this.offset = offset;
        this.sortType = sorttype;
        dispatcher = requestdispatcher;
    }

    public final void run()
    {
        // Holds the single outcome passed to the listener. Every branch below replaces it, so the
        // listener has to test its type.
        Object obj = null;
        try
        {
            int i;
            int j;
            XmlResponse response = null;
            long userId = this.userId;
            int num = this.num;
            int offset = this.offset;
            String sorttype = this.sortType;

            new XmlRpcClient();
            i = offset;
            j = num;
            long l = userId;
            // The body lists the parameters in a fixed order: userid as long, num and offset as
            // int, then sorttype as bare text with no type element, followed by the closing
            // request tag. For userId 42, num 10 and offset 0, the userid part reads <param
            // name='userid'><long>42</long></param>. sorttype is appended exactly as given.
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append("<?xml version='1.0' ?>");
            stringbuffer.append("<request service='com:zalrano:service:user:UserService' method='getFriends' version='1.1.0'>");
            stringbuffer.append((new StringBuffer()).append("<param name='userid'><long>").append(l).append("</long></param>").toString());
            stringbuffer.append((new StringBuffer()).append("<param name='num'><int>").append(j).append("</int></param>").toString());
            stringbuffer.append((new StringBuffer()).append("<param name='offset'><int>").append(i).append("</int></param>").toString());
            stringbuffer.append((new StringBuffer()).append("<param name='sorttype'>").append(sorttype).append("</param></request>").toString());
            // post blocks until the reply is read. It returns null on any HTTP status other than
            // 200, on connection or I/O errors and on parse errors, and all of these become the
            // same ServiceException below.
            response = XmlRpcClient.post(stringbuffer.toString());

            if(response == null){
                obj = new ServiceException("remote xml rpc communication error");
            }else{
                // The reply layout as read here, under the root's first child: child 0 holds the
                // status text, child 1 holds a count, and child 2 wraps a list node whose children
                // are the friend entries.
                XmlNode root = response.getRoot();
                String s3 = root.getChild(0).getChild(0).getText(0);
                if(s3.equals("SUCCESS")){
                    Vector vector = new Vector();
                    // The count only decides whether the list is read at all: with 0 or less, the
                    // Vector stays empty. The loops themselves run over the list node's actual
                    // child count, so k1 does not limit how many entries are read. A non-numeric
                    // count throws NumberFormatException, which becomes the result.
                    int k1 = Integer.parseInt(root.getChild(0).getChild(1).getChild(0).getText(0));
                    if(k1 > 0){
                        int l1 = 0;
                        do{
                            // Each child l1 of the list node becomes one PlaceInfo. Its children
                            // are fields, named by their first attribute and matched by the if
                            // chain below; names that match nothing are passed over.
                            if(l1 >= root.getChild(0).getChild(2).getChild(0).getChildCount()){
                                break;
                            }
                            PlaceInfo friend = new PlaceInfo();
                            int i2 = 0;
                            do{
                                if(i2 >= root.getChild(0).getChild(2).getChild(0).getChild(l1).getChildCount()){
                                    break;
                                }
                                String s4 = root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getAttributeValue(0);
                                // USER_SUMMARY holds nested fields under its first child. Each
                                // simple field (USER_ID, DISPLAY_NAME, STATUS, THUMBNAIL_URL) is
                                // copied only when its value node has children and non-null text,
                                // so an empty value leaves that UserProfile property untouched.
                                // USER_ID must still parse as a long.
                                if(s4.equals("USER_SUMMARY")){
                                    UserProfile user = new UserProfile();
                                    int k2 = 0;
                                    do{
                                        if(k2 >= root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount()){
                                            break;
                                        }
                                        String s5 = root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getAttributeValue(0);
                                        if(s5.equals("USER_ID") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0) != null){
                                            user.setUserId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0)));
                                        }
                                        if(s5.equals("DISPLAY_NAME") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0) != null){
                                            user.setDisplayName(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0));
                                        }
                                        if(s5.equals("STATUS") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0) != null){
                                            user.setStatus(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0));
                                        }
                                        if(s5.equals("THUMBNAIL_URL") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0) != null){
                                            user.setThumbnailUrl(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getText(0));
                                        }
                                        // CURRENT_LOCATION nests DATETIME, read like the fields
                                        // above, and LOCATION. The LOCATION value node has three
                                        // children in fixed order: latitude, longitude and the
                                        // verified flag, which is true only for the exact text
                                        // TRUE. These three are read without presence checks, and
                                        // a malformed latitude or longitude throws
                                        // NumberFormatException for the whole run.
                                        if(s5.equals("CURRENT_LOCATION")){
                                            TimedLocation timedLocation = new TimedLocation();
                                            int l2 = 0;
                                            do{
                                                if(l2 >= root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChildCount()){
                                                    break;
                                                }
                                                String s6 = root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChild(l2).getAttributeValue(0);
                                                if(s6.equals("DATETIME") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChild(l2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChild(l2).getChild(0).getText(0) != null){
                                                    timedLocation.setDatetime(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChild(l2).getChild(0).getText(0)));
                                                }
                                                if(s6.equals("LOCATION")){
                                                    GeoLocation location = new GeoLocation();
                                                    location.setLatitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChild(l2).getChild(0).getChild(0).getChild(0).getText(0)));
                                                    location.setLongitude(Double.parseDouble(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChild(l2).getChild(0).getChild(1).getChild(0).getText(0)));
                                                    location.setVerified("TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChild(k2).getChild(0).getChild(l2).getChild(0).getChild(2).getChild(0).getText(0)));
                                                    timedLocation.setLocation(location);
                                                }
                                                l2++;
                                            } while(true);
                                            // Set whenever CURRENT_LOCATION appears, even if
                                            // neither DATETIME nor LOCATION was found inside it.
                                            user.setCurrentLocation(timedLocation);
                                        }
                                        k2++;
                                    } while(true);
                                    // An entry without USER_SUMMARY gets no user set.
                                    friend.setUser(user);
                                }
                                // The DISTANCE value is parsed as a long and stored through setId.
                                if(s4.equals("DISTANCE") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    friend.setId(Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0)));
                                }
                                // GENDER differs from the other fields: its text is read from the
                                // field node itself rather than from its first child, and it is
                                // stored through setTitle.
                                if(s4.equals("GENDER") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getText(0) != null){
                                    friend.setTitle(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getText(0));
                                }
                                // The BIRTHDAY text is stored through setAddress.
                                if(s4.equals("BIRTHDAY") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    friend.setAddress(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0));
                                }
                                if(s4.equals("MEMBER_SINCE") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    Long.parseLong(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0));
                                }
                                if(s4.equals("VIEWS") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    Integer.parseInt(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0));
                                }
                                if(s4.equals("INAPPROPRIATE") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    "TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0));
                                }
                                if(s4.equals("HAS_EMAIL") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    "TRUE".equals(root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0));
                                }
                                if(s4.equals("CURRENT_LOCATION_DESCRIPTION") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0);
                                }
                                if(s4.equals("TIMEZONE") && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getChildCount() > 0 && root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0) != null){
                                    root.getChild(0).getChild(2).getChild(0).getChild(l1).getChild(i2).getChild(0).getText(0);
                                }
                                s4.equals("META_DATA");
                                i2++;
                            } while(true);
                            // Every entry is added, even one with no matched fields, so the Vector
                            // has one element per list child.
                            vector.addElement(friend);
                            l1++;
                        } while(true);
                    }
                    // An empty Vector is still a success result.
                    obj = vector;
                }else{
                    // The status text itself becomes the exception message.
                    obj = new ServiceException(s3);
                }
            }

        }catch(Throwable ex)
        {
            // Catching Throwable means number-format errors, runtime errors from walking the tree
            // and anything post lets through all end up as the result object instead of escaping
            // run.
            obj = ex;
        }
        // The result is delivered only when removeRequest(getKind()) returns true. Otherwise it is
        // dropped and the listener is never called. onResult runs on the same thread as run.
        if(!dispatcher.removeRequest(getKind()))
        {
            return;
        }else
        {
            ResultListener resultlistener = getListener();
            resultlistener.onResult(obj);
            return;
        }
    }

    /**
     * Request parameters. The constructor sets them, and run copies them into the XML body.
     */
    private int num;
    private int offset;
    private RequestDispatcher dispatcher;
    private String sortType;
    private long userId;
}
