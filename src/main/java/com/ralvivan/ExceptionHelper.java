/*
 * Turns any Throwable into a RuntimeException for the caller to throw: Errors are thrown at once,
 * RuntimeExceptions come back unchanged, and checked exceptions are wrapped; propagate and wrap do
 * exactly the same.
 */
package com.ralvivan;

/**
 * Turns checked errors into unchecked ones for blocking calls.
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
        throw new IllegalStateException("No instances!");
    }

    public static RuntimeException wrapOrThrow(Throwable error) {
        if (error instanceof Error) {
            throw (Error) error;
        }
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error);
    }

    public static RuntimeException propagate(Throwable error) {
        return wrapOrThrow(error);
    }

    public static RuntimeException wrap(Throwable error) {
        return wrapOrThrow(error);
    }
}
