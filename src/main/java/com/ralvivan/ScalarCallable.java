package com.ralvivan;

import java.util.concurrent.Callable;

/**
 * A source whose only value is known at assembly time.
 */
public interface ScalarCallable<T> extends Callable<T> {

    @Override
    T call();
}
