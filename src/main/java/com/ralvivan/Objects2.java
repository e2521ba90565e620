/*
 * Static null check that throws a NullPointerException without a message and otherwise returns its
 * argument.
 */
package com.ralvivan;

/**
 * Argument checks.
 */
public final class Objects2 {
    private Objects2() {
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
