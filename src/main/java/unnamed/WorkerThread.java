/*
 * Worker loop for a thread pool. Under the pool's lock it takes jobs first-in first-out from the
 * shared job vector, waiting on the lock while the vector is empty. It then runs each job outside
 * the lock, so other workers can take jobs at the same time.
 */
package unnamed;

final class WorkerThread extends Thread
{

    private final ThreadPool2 owner;

    WorkerThread(ThreadPool2 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        while (true)
        {
            Runnable job = null;
            synchronized (ThreadPool2.getLock(owner))
            {
                // The emptiness test is repeated after each wake, because another worker may
                // already have taken the job that caused the notify.
                while (job == null)
                {
                    if (ThreadPool2.getJobs(owner).size() > 0)
                    {
                        // Reading and removing the first job happen under one lock, so two workers
                        // never take the same job.
                        job = (Runnable) ThreadPool2.getJobs(owner).firstElement();
                        ThreadPool2.getJobs(owner).removeElementAt(0);
                    }
                    else
                    {
                        try
                        {
                            ThreadPool2.getLock(owner).wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
            }

            /*
             * A failing job ends this worker; a replacement is started first.
             */
            try
            {
                job.run();
            }
            catch (Throwable t)
            {
                // A replacement worker is started before the rethrow ends this thread, so the pool
                // keeps the same number of workers.
                new WorkerThread(owner).start();
                throw t;
            }
        }
    }

}
