package com.ralvivan;

/**
 * Wraps an error that reached an observer with no error handling of its own.
 */
public final class ErrorNotHandledException extends RuntimeException {

    private static final long serialVersionUID = -6298857009889503852L;

    public ErrorNotHandledException(Throwable e) {
        super("The exception was not handled due to missing onError handler in the subscribe() method call.", e);
    }
}
