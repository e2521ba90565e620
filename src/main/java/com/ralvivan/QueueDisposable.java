package com.ralvivan;

/**
 * A Disposable that is also a queue an operator can fuse with.
 */
public interface QueueDisposable<T> extends FuseableQueue<T>, Disposable {
}
