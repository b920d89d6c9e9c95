/*
 * Posts a rating for one place to a remote place service and reports the outcome. run writes the
 * place id and rating as numeric parameters, so nothing needs escaping, and sends the rating as
 * given without a range check. The reply's first root text decides the result: SUCCESS yields the
 * string SUCCESS, and anything else a ServiceException with that text. No reply or a thrown error
 * also becomes the result.
 */
package unnamed;

/**
 * rating subimission task.
 */
public final class RatingUpdateTask extends AbstractRpcTask
{
    private long placeId;
    private int rating;

    private RequestDispatcher scheduler;

    public RatingUpdateTask (
            long placeId,
            int rating,
            RequestDispatcher scheduler,
            int kind, ResultListener resultHandler)
    {
        super (kind, resultHandler);
        this.placeId = placeId;
        this.rating = rating;
        this.scheduler = scheduler;
    }

    public final void run ()
    {
        Object result = null;
        try
        {
            XmlRpcClient xmlRpcClient = new XmlRpcClient ();
            final long placeId_ = placeId;
            final int rating_ = rating;
            StringBuffer request = new StringBuffer ();
            request.append ("<?xml version='1.0' ?>");
            request.append ("<request " +
                    "service='com:zalrano:service:place:PlaceService' " +
                    "method='setRating' " +
                    "version='1.1.0'>");
            request.append ("<param name='placeid'><long>").append (placeId_).append ("</long></param>");
            request.append ("<param name='rating'><int>").append (rating_).append ("</int></param>");
            request.append ("</request>");

            XmlResponse response = xmlRpcClient.post (request.toString ());
            if (response == null)
            {
                result = new ServiceException ("remote xml rpc communication error");
            }
            else
            {
                XmlNode root = response.getRoot ();
                String status = root.getText (0);
                if (status.equals ("SUCCESS"))
                {
                    result = "SUCCESS";
                }
                else
                {
                    result = new ServiceException (status);
                }

            }
        }
        catch (Throwable e)
        {
            result = e;
        }
        // The listener is called only when removeRequest returns true for this task's kind, so a
        // request already taken off the dispatcher ends silently.
        if (scheduler.removeRequest (getKind ()))
        {
            getListener ().onResult (result);
        }
    }
}
