/*
 * Scheduler whose workers don't run tasks directly. Each worker pushes its tasks into its own
 * processor, and that processor is mapped to Completables that schedule on a delegate worker only
 * when subscribed. Every worker's Completable stream is sent into the tasks processor. The combine
 * function passed in decides how those streams are subscribed and so when tasks run. Disposing the
 * scheduler disposes the subscription made from combine's result.
 */
package com.ralvivan;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SubscribeOnScheduler extends Scheduler implements Disposable {
    public final ReactiveProcessor<Flowable<Completable>> tasks;
    public final Scheduler worker;
    public Disposable subscription;

    /**
     * combine is applied to the tasks processor and subscribed at once; anything it throws is
     * passed through ExceptionHelper.wrapOrThrow.
     */
    public SubscribeOnScheduler(Function<Flowable<Flowable<Completable>>, Completable> combine, Scheduler worker) {
        this.worker = worker;
        tasks = Processors.<Flowable<Completable>>create().toSerialized();
        try {
            this.subscription = combine.apply(tasks).subscribe();
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }

    @NotNull
    @Override
    public Worker createWorker() {
        // The worker's stream is sent to tasks before the worker is returned, so combine receives
        // it before any schedule call on that worker.
        Worker delegate = worker.createWorker();
        ReactiveProcessor<ScheduledTask> actions = Processors.<ScheduledTask>create().toSerialized();
        Flowable<Completable> actionCompletes = actions.map(new ScheduledMapper(delegate));
        SubscribeOnWorker subscribeOnWorker = new SubscribeOnWorker(actions, delegate);
        tasks.onNext(actionCompletes);
        return subscribeOnWorker;
    }

    @Override
    public boolean isDisposed() {
        return subscription.isDisposed();
    }

    @Override
    public void dispose() {
        subscription.dispose();
    }

    /**
     * Sentinel that never reports disposed; ScheduledTask uses it for "not yet scheduled".
     */
    public static final class EmptyDisposable implements Disposable {

        @Override
        public boolean isDisposed() {
            return false;
        }

        @Override
        public void dispose() {

        }
    }

    /**
     * The state moves from EMPTY to the delegate's disposable and then to DISPOSED, or straight
     * from EMPTY to DISPOSED; the two sentinels are compared by identity.
     */
    public abstract static class ScheduledTask extends AtomicReference<Disposable> implements Disposable {
        public ScheduledTask() {
            super(EMPTY);
        }

        /**
         * Schedules only from EMPTY. If dispose wins between scheduleActual and the
         * compare-and-set, the new disposable is disposed at once so the task does not stay
         * scheduled.
         */
        public void scheduleOnce(Worker worker, CallbackObserver subscriber) {
            Disposable oldState = get();
            if (oldState == DISPOSED) {
                return;
            }
            if (oldState != EMPTY) {
                return;
            }
            Disposable next;
            next = scheduleActual(worker, subscriber);
            if (!compareAndSet(EMPTY, next)) {
                next.dispose();
            }
        }

        public abstract Disposable scheduleActual(
                Worker worker, CallbackObserver parent);

        @Override
        public boolean isDisposed() {
            // EMPTY reports false and DISPOSED true; otherwise the delegate's disposable answers.
            return get().isDisposed();
        }

        /**
         * Retries the compare-and-set if scheduleOnce changes the state meanwhile; a real
         * disposable it replaces is disposed, but EMPTY is not.
         */
        @Override
        public void dispose() {
            Disposable oldState = get();
            Disposable newState = DISPOSED;
            for (;;) {
                if (oldState == DISPOSED) {
                    return;
                }
                if (compareAndSet(oldState, newState)) {
                    if (oldState != EMPTY) {
                        oldState.dispose();
                    }
                    return;
                }
                oldState = get();
            }
        }
    }

    public static final Disposable EMPTY = new EmptyDisposable();
    public static final Disposable DISPOSED = Disposables.disposed();

    /**
     * The delay goes to the delegate worker only when the Completable is subscribed, so it counts
     * from that moment, not from the schedule call.
     */
    public static class DelayedTask extends ScheduledTask {
        public final Runnable task;
        public final long delay;
        public final TimeUnit unit;

        public DelayedTask(Runnable task, long delay, TimeUnit unit) {
            this.task = task;
            this.delay = delay;
            this.unit = unit;
        }

        @Override
        public Disposable scheduleActual(Worker worker, final CallbackObserver observer) {
            return worker.schedule(new DisposeAfterRun(task, observer), delay, unit);
        }
    }

    public static class ImmediateTask extends ScheduledTask {
        public final Runnable task;

        public ImmediateTask(Runnable task) {
            this.task = task;
        }

        @Override
        public Disposable scheduleActual(Worker worker, final CallbackObserver observer) {
            return worker.schedule(new DisposeAfterRun(task, observer));
        }
    }

    /**
     * The observer is completed in finally, so the Completable ends even when the task throws; the
     * exception still leaves run.
     */
    public static class DisposeAfterRun implements Runnable {
        public final Runnable task;
        public final CallbackObserver disposable;

        public DisposeAfterRun(Runnable task, CallbackObserver disposable) {
            this.task = task;
            this.disposable = disposable;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                disposable.onComplete();
            }
        }
    }

    public static final class ScheduledMapper implements Function<ScheduledTask, Completable> {
        public final Worker worker;

        public ScheduledMapper(Worker worker) {
            this.worker = worker;
        }

        @Override
        public Completable apply(ScheduledTask scheduledTask) {
            return new ScheduledCompletable(scheduledTask);
        }

        public final class ScheduledCompletable extends Completable {
            public final ScheduledTask task;

            public ScheduledCompletable(ScheduledTask task) {
                this.task = task;
            }

            @Override
            public void subscribeActual(CallbackObserver observer) {
                // The observer gets the task as its disposable before scheduling, so it can cancel
                // the task at any point.
                observer.onSubscribe(task);
                task.scheduleOnce(worker, observer);
            }
        }
    }

    /**
     * Both schedule methods only queue a task and return it as its handle; whether and when it
     * runs depends on combine subscribing to this worker's stream.
     */
    public static final class SubscribeOnWorker extends Worker {
        public final AtomicBoolean disposed;
        public final ReactiveProcessor<ScheduledTask> tasks;
        public final Worker delegate;

        public SubscribeOnWorker(ReactiveProcessor<ScheduledTask> tasks, Worker delegate) {
            this.tasks = tasks;
            this.delegate = delegate;
            disposed = new AtomicBoolean();
        }

        @NotNull
        @Override
        public Disposable schedule(@NotNull Runnable action) {
            ImmediateTask task = new ImmediateTask(action);
            tasks.onNext(task);
            return task;
        }

        @NotNull
        @Override
        public Disposable schedule(@NotNull Runnable run, long delay, @NotNull TimeUnit unit) {
            DelayedTask task = new DelayedTask(run, delay, unit);
            tasks.onNext(task);
            return task;
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }

        @Override
        public void dispose() {
            // The compare-and-set makes disposal happen once; completing the action stream ends
            // this worker's Completable stream before the delegate is disposed.
            if (disposed.compareAndSet(false, true)) {
                tasks.onComplete();
                delegate.dispose();
            }
        }
    }
}
