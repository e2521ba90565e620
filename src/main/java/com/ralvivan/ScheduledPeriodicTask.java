package com.ralvivan;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * A periodic task with no period: after each run it is handed back to the executor at once, until
 * disposed of.
 */
public final class ScheduledPeriodicTask extends AbstractDirectTask implements Callable<Void> {

    private static final long serialVersionUID = 1811839108042568754L;

    final ExecutorService executor;

    public ScheduledPeriodicTask(Runnable runnable, ExecutorService executor) {
        super(runnable);
        this.executor = executor;
    }

    @Override
    public Void call() {
        runTask();
        if (!isDisposed()) {
            try {
                setFuture(executor.submit(this));
            } catch (RejectedExecutionException ex) {
                RxJavaPlugins.onError(ex);
            }
        }
        return null;
    }
}
