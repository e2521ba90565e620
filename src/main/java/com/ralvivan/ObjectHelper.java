/*
 * Static argument checks and three-way comparisons for the operators; the constructor throws, so
 * not even reflection can make an instance.
 */
package com.ralvivan;

/**
 * Argument checks of the operators.
 */
public final class ObjectHelper {

    private ObjectHelper() {
        throw new IllegalStateException("No instances!");
    }

    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static int compare(int v1, int v2) {
        // Yields -1, 0 or 1 by comparison, not subtraction, so extreme values cannot overflow.
        return v1 < v2 ? -1 : (v1 > v2 ? 1 : 0);
    }

    public static int compare(long v1, long v2) {
        return v1 < v2 ? -1 : (v1 > v2 ? 1 : 0);
    }
}
