/*
 * Builds a scheduled executor whose core pool is one thread, made by the given factory.
 */
package com.ralvivan;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Makes the one-thread executor of a scheduler.
 */
public final class SchedulerPoolFactory {

    private SchedulerPoolFactory() {
        throw new IllegalStateException("No instances!");
    }

    public static ScheduledExecutorService create(ThreadFactory factory) {
        return Executors.newScheduledThreadPool(1, factory);
    }
}
