package com.ralvivan;

/**
 * Tells whether an observer has an error handler of its own.
 */
public interface LambdaConsumerIntrospection {

    boolean hasCustomOnError();
}
