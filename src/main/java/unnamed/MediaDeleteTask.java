/*
 * Deletes a batch of a user's media assets with one XML post and reports the ids the server sends
 * back. run wraps one deleteMediaAsset request per id inside a requests element and posts it. It
 * collects the first text of each child of the reply's root into a Vector of strings, which
 * becomes the result. No reply, no children or any thrown error becomes the result instead, and
 * the listener is called only if the dispatcher still held this request kind.
 */
package unnamed;

import java.util.Vector;

public final class MediaDeleteTask extends AbstractRpcTask
{
    private long userId;
    private Vector mediaIds;

    private RequestDispatcher scheduler;

    public MediaDeleteTask (
            long userId,
            Vector mediaIds,
            RequestDispatcher scheduler,
            int kind, ResultListener listener)
    {
        super (kind, listener);
        this.userId = userId;
        this.mediaIds = mediaIds;
        this.scheduler = scheduler;
    }

    public final void run ()
    {
        Object result = null;
        try
        {
            XmlRpcClient xmlRpcClient = new XmlRpcClient ();
            final long userId_ = userId;
            final Vector mediaIds_ = mediaIds;
            StringBuffer request = new StringBuffer ();
            request.append ("<?xml version='1.0' ?>");

            // one delete request per media id
            request.append ("<requests>");
            // An empty Vector sends a requests element with nothing inside; each id is written
            // with its toString, so a null element throws and is caught as the result.
            for (int i = 0; i < mediaIds_.size (); i++)
            {
                request.append ("<request " +
                        "service='com:zalrano:service:place:PlaceService' " +
                        "method='deleteMediaAsset' " +
                        "version='1.1.0'>");
                request.append ("<param name='userid'><long>").append (userId_).append ("</long></param>");
                request.append ("<param name='id'><long>").append (mediaIds_.elementAt (i).toString ()).append ("</long></param>");
                request.append ("</request>");
            }
            request.append ("</requests>");

            XmlResponse response = xmlRpcClient.post (request.toString ());
            if (response == null)
            {
                result = new ServiceException ("remote xml rpc communication error");
            }
            else
            {
                Vector returnedMediaIds = null;
                XmlNode root = response.getRoot ();
                // The returned Vector is sized from the request count, but its length follows the
                // number of reply children, which need not match.
                returnedMediaIds = new Vector (mediaIds.size ());
                int nodes = root.getChildCount ();
                // A reply root with no children is reported as a failed delete rather than as an
                // empty list.
                if (nodes > 0)
                {
                    for (int i = 0; i < nodes; i++)
                    {
                        returnedMediaIds.addElement (root.getChild (i).getText (0));
                    }
                    result = returnedMediaIds;
                }
                else
                {
                    result = new ServiceException ("Delete picture failed.");
                }

            }
        }
        catch (Throwable e)
        {
            result = e;
        }
        if (scheduler.removeRequest (getKind ()))
        {
            getListener ().onResult (result);
        }
    }
}
