package y.algo;

/**
 * Thrown by a long-running algorithm when it has been asked to stop, that is when the thread
 * that runs it has been interrupted.
 */
public class AlgorithmAbortedException extends RuntimeException {

	/**
	 * Throws an AlgorithmAbortedException if the current thread has been interrupted.
	 * Algorithms call this now and then while they run.
	 */
	public static void check() {
		if (Thread.currentThread().isInterrupted()) {
			throw new AlgorithmAbortedException();
		}
	}
}
