package com.ralvivan;

import java.util.concurrent.Callable;

/**
 * A task of a Worker: it leaves the worker's task set when it has run.
 */
public final class ScheduledRunnable extends AbstractDirectTask implements Callable<Object> {

    private static final long serialVersionUID = 1811839108042568755L;

    final DisposableSet parent;

    public ScheduledRunnable(Runnable runnable, DisposableSet parent) {
        super(runnable);
        this.parent = parent;
    }

    @Override
    public Object call() {
        try {
            runTask();
        } finally {
            parent.delete(this);
        }
        return null;
    }
}
