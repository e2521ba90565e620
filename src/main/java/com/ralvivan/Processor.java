package com.ralvivan;

/**
 * Both a Subscriber of T and a Publisher of R.
 */
public interface Processor<T, R> extends Subscriber<T>, Publisher<R> {
}
