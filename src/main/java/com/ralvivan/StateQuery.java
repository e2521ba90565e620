package com.ralvivan;

/**
 * Status checks that may block, so the caller can interrupt them.
 */
public interface StateQuery extends Api {
    boolean isConnected() throws InterruptedException;

    boolean isReady() throws InterruptedException;
}
