/*
 * Runs work on one ScheduledExecutorService, built by SchedulerPoolFactory and held in an
 * AtomicReference. Workers and the direct schedule methods submit to whichever executor the
 * reference holds. A delay of zero or less picks an immediate submit over a timed schedule.
 * shutdown swaps in SHUTDOWN_EXECUTOR, a pool already shut down at class load, so later
 * submissions are rejected and reported through RxJavaPlugins.onError; start puts a fresh executor
 * back with compare-and-set.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scheduler that runs all of its work on one shared scheduled executor.
 */
public final class SingleScheduler extends Scheduler {

    public static final String THREAD_NAME = "RxSingleScheduler";

    public static final String PRIORITY_PROPERTY = "rx2.single-priority";

    /**
     * Used as a sentinel compared by identity in shutdown and start, never as a working pool.
     */
    public static final ScheduledExecutorService SHUTDOWN_EXECUTOR;

    public static final RxThreadFactory DEFAULT_FACTORY;

    public final ThreadFactory factory;

    public final AtomicReference<ScheduledExecutorService> executor;

    /**
     * Binds to the executor current when the worker is created and records each ScheduledRunnable
     * in tasks, which dispose disposes as a group.
     */
    public static final class Worker extends Scheduler.Worker {
        public volatile boolean disposed;
        public final ScheduledExecutorService executor;
        public final com.ralvivan.DisposableSet tasks;

        public Worker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new com.ralvivan.DisposableSet();
        }

        @NonNull2
        @Override
        public Disposable schedule(@NonNull2 Runnable run, long delay, @NonNull2 TimeUnit unit) {
            // After dispose, schedule returns EmptyDisposable without submitting anything.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            run = RxJavaPlugins.onBeforeSchedule(run);

            ScheduledRunnable sr = new ScheduledRunnable(run, tasks);
            tasks.add(sr);

            try {
                Future<?> f;
                if (delay <= 0) {
                    f = executor.submit((Callable<Object>)sr);
                } else {
                    f = executor.schedule((Callable<Object>)sr, delay, unit);
                }
                sr.setFuture(f);
            } catch (RejectedExecutionException ex) {
                // A rejection disposes the whole worker, not only this task, so every later
                // schedule call on it returns EmptyDisposable at once.
                dispose();
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }

            return sr;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            if (!disposed) {
                disposed = true;
                tasks.dispose();
            }
        }
    }

    /**
     * Creates a SingleScheduler with the default thread factory.
     */
    public SingleScheduler() {
        this(DEFAULT_FACTORY);
    }

    /**
     * Creates a SingleScheduler with the specified thread factory.
     * @param factory the thread factory
     */
    public SingleScheduler(ThreadFactory factory) {
        this.factory = factory;
        this.executor = new AtomicReference<ScheduledExecutorService>();
        // The executor is built in the constructor, so start has no effect until shutdown has run.
        this.executor.lazySet(createExecutor(factory));
    }


    public static ScheduledExecutorService createExecutor(ThreadFactory factory) {

        return SchedulerPoolFactory.create(factory);

    }

    @NonNull2
    @Override
    public Scheduler.Worker createWorker() {
        // The worker keeps this executor even if shutdown swaps the reference later, and once it
        // has been shut down, further submissions on it are rejected.
        return new Worker(executor.get());
    }

    @NonNull2
    @Override
    public Disposable scheduleDirect(@NonNull2 Runnable run, long delay, TimeUnit unit) {
        ScheduledDirectTask task = new ScheduledDirectTask(RxJavaPlugins.onBeforeSchedule(run));
        try {
            Future<?> f;
            if (delay <= 0) {
                f = executor.get().submit(task);
            } else {
                f = executor.get().schedule(task, delay, unit);
            }
            task.setFuture(f);
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
        return task;
    }

    @NonNull2
    @Override
    public Disposable schedulePeriodicDirect(@NonNull2 Runnable run, long initialDelay, long period, TimeUnit unit) {
        final Runnable decoratedRun = RxJavaPlugins.onBeforeSchedule(run);

        // A period of zero or less takes its own path with ScheduledPeriodicTask, because
        // scheduleAtFixedRate throws IllegalArgumentException for a non-positive period.
        if (period <= 0L) {
            // The executor is read once, so the task and its submission use the same instance.
            ScheduledExecutorService exec = executor.get();
            ScheduledPeriodicTask task = new ScheduledPeriodicTask(decoratedRun, exec);
            try {
                Future<?> f;
                if (initialDelay <= 0L) {
                    f = exec.submit(task);
                } else {
                    f = exec.schedule(task, initialDelay, unit);
                }
                task.setFuture(f);
            } catch (RejectedExecutionException ex) {
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
            return task;
        }

        ScheduledPeriodicDirectTask task = new ScheduledPeriodicDirectTask(decoratedRun);
        try {
            Future<?> f = executor.get().scheduleAtFixedRate(task, initialDelay, period, unit);
            task.setFuture(f);
        }
        catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
        return task;
    }

    @Override
    public void shutdown() {
        ScheduledExecutorService current = executor.get();
        if (current == SHUTDOWN_EXECUTOR) {
            return;
        }
        // getAndSet lets only the caller that receives a real executor call shutdownNow, so each
        // executor is shut down once, even under concurrent shutdown calls.
        current = executor.getAndSet(SHUTDOWN_EXECUTOR);
        if (current != SHUTDOWN_EXECUTOR) {
            current.shutdownNow();
        }
    }

    @Override
    public void start() {
        // next is created at most once and reused across compare-and-set retries; the loop does
        // anything only while the sentinel is in place.
        ScheduledExecutorService next = null;
        for (;;) {
            ScheduledExecutorService current = executor.get();
            if (current != SHUTDOWN_EXECUTOR) {
                // another thread already restarted the scheduler, drop the executor made here
                if (next != null) {
                    next.shutdown();
                }
                return;
            }
            if (next == null) {
                next = createExecutor(factory);
            }
            // This fails if another thread changed the reference after the read above, and the
            // loop then reads it again.
            if (executor.compareAndSet(current, next)) {
                return;
            }
        }
    }

    static {
        // A pool with zero core threads, shut down at once so that any submission to it is
        // rejected.
        SHUTDOWN_EXECUTOR = Executors.newScheduledThreadPool(0);
        SHUTDOWN_EXECUTOR.shutdown();

        // The priority comes from the rx2.single-priority system property, defaults to
        // NORM_PRIORITY, and is clamped to 1..10, so 15 becomes 10 and 0 becomes 1.
        RxThreadFactory threadFactory = new RxThreadFactory(THREAD_NAME, Math.max(1, Math.min(10, Integer.getInteger(PRIORITY_PROPERTY, Thread.NORM_PRIORITY))), true);
        DEFAULT_FACTORY = threadFactory;
    }
}
