/*
 * Routes tasks to two thread pools of two workers each: tasks whose hasResult() is true go to the
 * persistent pool, the rest to the normal pool. It also offers aliases for adding and cancelling.
 * It passes saved credentials and the store location through to the app cache.
 */
package unnamed;

public final class RequestQueue
{
    private ThreadPool normalQueue;
    private ThreadPool persistentQueue = new ThreadPool (2);

    public RequestQueue ()
    {
        normalQueue = new ThreadPool (2);
    }

    public final void add (AbstractRpcTask task)
    {
        if (task.hasResult ())
        {
            persistentQueue.submit (task);
        }
        else
        {
            normalQueue.submit (task);
        }
    }

    public final boolean contains (int requestId)
    {
        // Cancels the job with this id. It tries the normal pool first and stops at the first pool
        // whose cancelJob returns true; false means neither pool cancelled it.
        if (normalQueue.cancelJob (requestId))
        {
            return true;
        }
        if (persistentQueue.cancelJob (requestId))
        {
            return true;
        }
        return false;
    }

    /** The dispatcher's names for add and contains. */
    public final void enqueue (AbstractRpcTask task)
    {
        add (task);
    }

    public final boolean cancelAndCheck (int requestId)
    {
        return contains (requestId);
    }

    /** Login and options storage reached through this queue by some callers; kept in DataCache. */
    public final void save (long id, String user, String password)
    {
        AppContext.getInstance ().getCache ().putLong (id, user, password);
    }

    public final void saveCredentials (long id, String user, String password)
    {
        save (id, user, password);
    }

    public final String getSettingsString ()
    {
        return AppContext.getInstance ().getCache ().getStoreLocation ();
    }
}
