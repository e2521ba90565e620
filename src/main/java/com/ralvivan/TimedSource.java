/*
 * Completes each subscriber after a fixed delay on a given scheduler. Subscribing creates a
 * TimeoutTask, hands it to the subscriber as its Disposable, then schedules it. No value or error
 * is emitted; the task only calls onComplete.
 */
package com.ralvivan;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class TimedSource extends Completable {

    public final long timeout;
    public final TimeUnit unit;
    public final Scheduler scheduler;

    public TimedSource(long timeout, TimeUnit unit, Scheduler scheduler) {
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    /**
     * 订阅时安排定时任务，到时通知下游完成
     * @param ws 下游观察者
     */
    @Override
    public void subscribeActual(CallbackObserver ws) {
        TimeoutTask timeoutRunnable = new TimeoutTask(ws);
        //先交给下游，使其可以取消定时任务
        ws.onSubscribe(timeoutRunnable);
        // The scheduler's handle is stored in the task through DisposableHelper.replace, which is
        // how dispose on the task reaches the pending timer.
        timeoutRunnable.setDisposable(
                scheduler.scheduleDirect(
                        timeoutRunnable, timeout, unit
                )
        );
    }

    /**
     * Extends AtomicReference so the scheduled handle can be set from the subscribing thread and
     * read or disposed from any other.
     */
    public static final class TimeoutTask extends AtomicReference<Disposable>
            implements Disposable, Runnable {


        /** The serial version. */
        public static final long serialVersionUID = 3167244060586201109L;
        /** The downstream observer. */
        public final CallbackObserver downstream;

        public TimeoutTask(CallbackObserver downstream) {
            this.downstream = downstream;
        }

        public void setDisposable(Disposable d) {
            DisposableHelper.replace(this, d);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        /**
         *    定时到达时通知下游完成
         */
        @Override
        public void run() {
            downstream.onComplete();
        }

    }
}
