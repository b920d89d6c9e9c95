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
}
