/*
 * Creates threads named prefix-N with the given priority, as daemons when nonBlocking is set. The
 * inherited AtomicLong is the counter, so with prefix "io" the first two threads are io-1 and
 * io-2.
 */
package com.ralvivan;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes numbered threads prefix-N of the given priority; daemon ones when nonBlocking is set.
 */
public final class RxThreadFactory extends AtomicLong implements ThreadFactory {

    private static final long serialVersionUID = -7789753024099756196L;

    final String prefix;
    final int priority;
    final boolean nonBlocking;

    public RxThreadFactory(String prefix, int priority, boolean nonBlocking) {
        this.prefix = prefix;
        this.priority = priority;
        this.nonBlocking = nonBlocking;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, prefix + '-' + incrementAndGet());
        t.setPriority(priority);
        t.setDaemon(nonBlocking);
        return t;
    }
}
