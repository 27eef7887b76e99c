package y.util;

/**
 * Measures the time elapsed since it was started.
 */
public class Timer {

	private long startTime = -1;

	/**
	 * Starts the timer.
	 */
	public void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Sets the elapsed time back to zero; a running timer keeps running.
	 */
	public void reset() {
		if (startTime >= 0) {
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * Returns the elapsed time in milliseconds, e.g. "12 ms"; "0 ms" before the timer is started.
	 */
	public String toString() {
		long elapsed = startTime < 0 ? 0 : System.currentTimeMillis() - startTime;
		return elapsed + " ms";
	}
}
