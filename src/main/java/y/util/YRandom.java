package y.util;

import java.util.Random;

/**
 * A random number generator that yields the same sequence for the same seed.
 */
public class YRandom extends Random {

	public YRandom(long seed) {
		super(seed);
	}
}
