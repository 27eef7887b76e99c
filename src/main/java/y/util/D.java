package y.util;

/**
 * Debug output. Messages go to the standard error stream.
 */
public class D {

	/**
	 * Prints a debug message.
	 */
	public static void bug(String msg) {
		System.err.println(msg);
	}

	/**
	 * Prints a debug message, headed by the class of the object that sends it.
	 */
	public static void bug(Object source, String msg) {
		bug(source.getClass().getName() + ": " + msg);
	}

	/**
	 * Prints a debug message of the given level (the higher, the less important), headed by the
	 * class of the object that sends it.
	 */
	public static void bug(Object source, int level, String msg) {
		bug(source, "[" + level + "] " + msg);
	}

	/**
	 * Prints a throwable and its stack trace.
	 */
	public static void show(Throwable t) {
		t.printStackTrace();
	}
}
