package com.ralvivan;

/**
 * A resource or a running flow that can be cancelled once.
 */
public interface Disposable {

    void dispose();

    boolean isDisposed();
}
