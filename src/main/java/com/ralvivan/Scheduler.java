package com.ralvivan;

import java.util.concurrent.TimeUnit;

/**
 * Runs work now or later, directly or through a Worker that keeps its tasks in order.
 */
public abstract class Scheduler {

    @NonNull2
    public abstract Worker createWorker();

    public long now(@NonNull2 TimeUnit unit) {
        return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public void start() {
    }

    public void shutdown() {
    }

    @NonNull2
    public Disposable scheduleDirect(@NonNull2 Runnable run) {
        return scheduleDirect(run, 0L, TimeUnit.NANOSECONDS);
    }

    /** Runs run once on a fresh worker, which is disposed of after the run. */
    @NonNull2
    public Disposable scheduleDirect(@NonNull2 Runnable run, long delay, @NonNull2 TimeUnit unit) {
        final Worker w = createWorker();
        final Runnable decoratedRun = RxJavaPlugins.onBeforeSchedule(run);
        w.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    decoratedRun.run();
                } finally {
                    w.dispose();
                }
            }
        }, delay, unit);
        return w;
    }

    /** Runs run after initialDelay and then every period on a fresh worker, until disposed of. */
    @NonNull2
    public Disposable schedulePeriodicDirect(@NonNull2 Runnable run, final long initialDelay, final long period, @NonNull2 final TimeUnit unit) {
        final Worker w = createWorker();
        final Runnable decoratedRun = RxJavaPlugins.onBeforeSchedule(run);
        w.schedule(new Runnable() {
            @Override
            public void run() {
                if (!w.isDisposed()) {
                    try {
                        decoratedRun.run();
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        w.dispose();
                        throw ExceptionHelper.wrapOrThrow(ex);
                    }
                    if (!w.isDisposed()) {
                        w.schedule(this, period, unit);
                    }
                }
            }
        }, initialDelay, unit);
        return w;
    }

    /**
     * Runs tasks in order; disposing of it drops the tasks not yet run.
     */
    public abstract static class Worker implements Disposable {

        @NonNull2
        public Disposable schedule(@NonNull2 Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        @NonNull2
        public abstract Disposable schedule(@NonNull2 Runnable run, long delay, @NonNull2 TimeUnit unit);

        public long now(@NonNull2 TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        /** Runs run after initialDelay and then every period, until this worker is disposed of. */
        @NonNull2
        public Disposable schedulePeriodically(@NonNull2 final Runnable run, long initialDelay, final long period,
                                               @NonNull2 final TimeUnit unit) {
            final AtomicDisposable task = new AtomicDisposable();
            task.set(schedule(new Runnable() {
                @Override
                public void run() {
                    if (!task.isDisposed()) {
                        run.run();
                        task.replace(schedule(this, period, unit));
                    }
                }
            }, initialDelay, unit));
            return task;
        }
    }
}
