package unnamed;

/**
 * Worker thread to perform the threaded tasks.
 */
final class PoolWorker extends Thread {
    private final ThreadPool owner;
	PoolWorker(ThreadPool th){
		owner = th;
	}
	/**
	 * Each worker loops forever taking jobs from the pool's shared job list in FIFO order under
	 * the pool lock.
	 */
	public final void run() {
		Runnable r;
		while (true) {
			r = null;
			synchronized(ThreadPool.getLock(owner)) {
				// Loops until a job is found, so a spurious wakeup or an interrupt just waits
				// again.
				while (r==null) {
					if(ThreadPool.getJobs(owner).size()>0){
						r = (Runnable) ThreadPool.getJobs(owner).firstElement();
						ThreadPool.getJobs(owner).removeElementAt(0);
					}else{
						try {
							ThreadPool.getLock(owner).wait();
						}
						catch (InterruptedException e) {
							// do nothing
						}
					}
				}
			}
			try {
				r.run();
			}
			catch (Throwable e) {
				// a failed task's worker is replaced by a new one
				try {
					e.printStackTrace();
				}
				finally{
					// The failing worker ends once its replacement is started, so the number of
					// live workers in the pool stays the same.
					PoolWorker pw = new PoolWorker(owner);
					pw.start();
				}
				return;
			}
		}
	}
}
