/*
 * Fetches a page of comments on one place from a remote service and reports the outcome to a
 * listener. run builds an XML request from placeId, count and offset, posts it, and walks the
 * reply tree by fixed child positions. Under the root's child 0, position 0 holds the status, 1
 * the total and 2 the comment list. Each comment becomes a UserEntry holding its text and a
 * UserSummary for the author. The result is a Vector, a ServiceException, or any Throwable caught
 * on the way, and it is delivered only while the dispatcher still holds the request.
 */
package unnamed;

import java.util.Vector;

public final class PlaceCommentsTask extends AbstractRpcTask
{
/**
 * Page size, sent as the num parameter.
 */
private int count;
/**
 * Number of comments to skip, sent as the offset parameter.
 */
private int offset;
private long placeId;
/**
 * Shared registry; its removeRequest decides whether this task still reports.
 */
private RequestDispatcher dispatcher;

public PlaceCommentsTask(long placeId, int count, int offset, RequestDispatcher dispatcher,
                         int requestId, ResultListener listener)
{
    super(requestId, listener);
    this.placeId    = placeId;
    this.count      = count;
    this.offset     = offset;
    this.dispatcher = dispatcher;
}

public final void run()
{
    Object result = null;

    try
    {
        XmlRpcClient client = new XmlRpcClient();
        long         placeId = this.placeId;
        int          count = this.count;
        int          offset = this.offset;
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version='1.0' ?>");
        buffer.append("<request service='com:zalrano:service:place:PlaceService' method='getComments' version='1.1.0'>");
        // Numbers go in as decimal text, e.g. placeId 42 gives <long>42</long>.
        buffer.append("<param name='placeid'><long>" + placeId + "</long></param>");
        buffer.append("<param name='num'><int>" + count + "</int></param>");
        buffer.append("<param name='offset'><int>" + offset + "</int></param>");
        buffer.append("</request>");
        XmlResponse response = XmlRpcClient.post(buffer.toString());

        if (response == null)
        {
            // A null reply from the static post is treated as a transport failure.
            result = new ServiceException("remote xml rpc communication error");
        }
        else
        {
            XmlNode node = response.getRoot();
            // The status is the first value of the first field under child 0; any status other
            // than SUCCESS becomes the exception message.
            String  str  = node.getChild(0).getChild(0).getValue(0);

            if (str.equals("SUCCESS"))
            {
                // A non-numeric total throws here, and the catch makes that exception the result.
                int    total  = Integer.parseInt(node.getChild(0).getChild(1).getChild(0).getValue(0));
                // The capacity of 1 only sets the starting size; the vector grows as comments
                // arrive and is returned empty when total is 0.
                Vector vector = new Vector(1);

                if (total > 0)
                {
                    // The loop bound comes from the list node rather than from total, so the count
                    // of entries follows what the reply actually holds.
                    for (int i = 0; i < node.getChild(0).getChild(2).getChild(0).getChildCount(); i++)
                    {
                        UserEntry myComment = new UserEntry();

                        // Fields are matched by name, so their order inside a comment does not
                        // matter, and unknown names are passed over.
                        for (int j = 0; j < node.getChild(0).getChild(2).getChild(0).getChild(i).getChildCount(); j++)
                        {
                            String name1 = node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getName(0);

                            if (name1.equals("COMMENT"))
                            {
                                // The text is taken only when the field has a child that has
                                // children of its own and a non-null value; otherwise the name
                                // stays unset.
                                if (node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChildCount() > 0
                                    && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount() > 0
                                    && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getValue(0) != null)
                                {
                                    myComment.setName(node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getValue(0));
                                }
                            }

                            if (name1.equals("CREATION_DATETIME"))
                            {
                                if (node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChildCount() > 0
                                    && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getValue(0) != null)
                                {
                                    // Long.parseLong throws on a value that is not a number, and
                                    // the catch then replaces the whole result with that
                                    // exception.
                                    long createdOn = Long.parseLong(node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getValue(0));
                                }
                            }

                            if (name1.equals("USER_SUMMARY"))
                            {
                                // A fresh summary is made for each USER_SUMMARY field, and its
                                // members are read from that field's first child.
                                UserSummary user = new UserSummary();

                                for (int k = 0; k < node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChildCount(); k++)
                                {
                                    String name2 = node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getName(0);

                                    if (name2.equals("USER_ID"))
                                    {
                                        if (node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChildCount() > 0
                                            && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0) != null)
                                        {
                                            long userId = Long.parseLong(node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                            user.setUserId(userId);
                                        }
                                    }

                                    if (name2.equals("DISPLAY_NAME"))
                                    {
                                        if (node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChildCount() > 0
                                            && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0) != null)
                                        {
                                            user.setDisplayName(node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                        }
                                    }

                                    if (name2.equals("STATUS"))
                                    {
                                        // The STATUS check looks at the field and at its value
                                        // node for children before reading the value.
                                        if (node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChildCount() > 0
                                            && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getChildCount() > 0
                                            && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0) != null)
                                        {
                                            user.setStatus(node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                        }
                                    }

                                    if (name2.equals("THUMBNAIL_URL"))
                                    {
                                        if (node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChildCount() > 0
                                            && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0) != null)
                                        {
                                            user.setThumbnailUrl(node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getChild(k).getChild(0).getValue(0));
                                        }
                                    }
                                }

                                // Attached even when no member matched, which leaves an empty
                                // summary on the comment.
                                myComment.setUser(user);
                            }

                            if (name1.equals("ID") && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChildCount() > 0 && node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getValue(0) != null)
                            {
                                // A malformed ID aborts the whole result the same way a bad date
                                // does.
                                long commentId = Long.parseLong(node.getChild(0).getChild(2).getChild(0).getChild(i).getChild(j).getChild(0).getValue(0));
                            }
                        }

                        // Every list entry yields one UserEntry, even one with no recognised
                        // fields.
                        vector.addElement(myComment);
                    }
                }

                result = vector;
            }
            else
            {
                result = new ServiceException(str);
            }
        }
    }
    catch (Throwable t)
    {
        // Any Throwable becomes the result, so the listener has to check the type of what it
        // receives.
        result = t;
    }

    // only the still registered request delivers its result
    if (dispatcher.removeRequest(super.getKind()))
    {
        getListener().onResult(result);
    }
}
}
