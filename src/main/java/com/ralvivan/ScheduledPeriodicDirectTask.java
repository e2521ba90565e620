package com.ralvivan;

/**
 * A task run at a fixed rate by a Scheduler's executor.
 */
public final class ScheduledPeriodicDirectTask extends AbstractDirectTask implements Runnable {

    private static final long serialVersionUID = 1811839108042568753L;

    public ScheduledPeriodicDirectTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public void run() {
        runTask();
    }
}
