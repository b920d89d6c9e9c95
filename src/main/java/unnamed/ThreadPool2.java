package unnamed;

/**
 * The job pool under the name MapView knows it by: a ThreadPool, worked by PoolWorker threads.
 */
public final class ThreadPool2 extends ThreadPool {

	/**
	 * The pool size goes to ThreadPool unchanged.
	 */
	public ThreadPool2(int size) {
		super(size);
	}
}
