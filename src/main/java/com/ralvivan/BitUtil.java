package com.ralvivan;

/**
 * Collection of bit related algorithms
 */
public final class BitUtil {
	public BitUtil() {
		throw new IllegalStateException("No instances!");
	}

	/**
	 * Rounds up a non zero positive number to nearest power of two value
	 * 
	 * @param n positive integer(must be greater than 0)
	 * @return positive power of two
	 */
	public static int roundUpToPowerOfTwo(int n)
	{
		// The shift binds looser than the minus. n=5 gives 1<<(32-29)=8, and n=1 gives 1.
		return 1<<Integer.SIZE-Integer.numberOfLeadingZeros(n - 1);
	}

	/**
	 * Identifies if a positive non zero integer is power of two
	 * 
	 * @param n positive integer
	 * @return true if n is power of two
	 */
	public static boolean isPowerOfTwo(int n)
	{
		// Zero also returns true.
		return (n&(n-1))==0;
	}
}
