package unnamed;

import java.util.Vector;

/**
 * Job queue shared with the worker threads, which read it through the static accessors under the
 * same lock.
 */
public class ThreadPool {
	private final Vector jobs;
	private final Object lock;
	private boolean running;

	// The size argument is not used; two workers are always started.
	public ThreadPool(int size) {
		this.jobs = new Vector();
		this.lock = this;
		this.running = false;

		for (int i = 0; i < 2; ++i) {
			(new PoolWorker(this)).start();
		}

	}

	public final void submit(Runnable job) {
		if (job == null) {
			throw new IllegalArgumentException("job is null");
		} else {
			synchronized (this.lock) {
				this.jobs.addElement(job);
				// Wakes one waiting worker for the new job.
				this.lock.notify();
			}
		}
	}

	// MapView's name for submit.
	public final void add(Runnable job) {
		submit(job);
	}

	/**
	 * Drops every job still waiting in the queue; jobs already taken by a worker run on.
	 */
	public final void clear() {
		synchronized (this.lock) {
			this.jobs.removeAllElements();
		}
	}

	/**
	 * Removes only the first queued job of the given kind; every queued job must be an
	 * AbstractRpcTask or the cast fails.
	 */
	public final boolean cancelJob(int kind) {
		for (int i = 0; i < this.jobs.size(); ++i) {
			AbstractRpcTask task = (AbstractRpcTask) this.jobs.elementAt(i);
			if (task.getKind() == kind) {
				synchronized (this.lock) {
					this.jobs.setElementAt((Object) null, i);
					this.jobs.removeElementAt(i);
				}

				return true;
			}
		}

		return false;
	}

	// Accessors used by the worker threads.
	static Object getLock(ThreadPool pool) {
		return pool.lock;
	}

	static Vector getJobs(ThreadPool pool) {
		return pool.jobs;
	}
}
