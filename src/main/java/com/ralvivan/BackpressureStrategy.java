package com.ralvivan;

/**
 * How Observable.toFlowable keeps the items that come while the subscriber has requested none.
 */
public enum BackpressureStrategy {
    /** Only the newest item waits; older ones are dropped. */
    LATEST,
}
