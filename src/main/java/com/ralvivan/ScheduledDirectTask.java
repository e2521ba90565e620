/*
 * Runs its wrapped runnable through runTask when an executor calls it as a Callable, and returns
 * null as the Void result.
 */
package com.ralvivan;

import java.util.concurrent.Callable;

/**
 * A task run once by a Scheduler's executor.
 */
public final class ScheduledDirectTask extends AbstractDirectTask implements Callable<Void> {

    private static final long serialVersionUID = 1811839108042568752L;

    public ScheduledDirectTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public Void call() {
        runTask();
        return null;
    }
}
