/*
 * Offers a static null check that returns its argument or throws NullPointerException with the
 * message; constructing the class throws AssertionError.
 */
package com.ralvivan;

public final class Preconditions {

    public Preconditions() {
        throw new AssertionError("No instances.");
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
