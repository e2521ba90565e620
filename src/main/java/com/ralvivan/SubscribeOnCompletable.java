/*
 * Wraps a completable source so that the source's subscriber is a SubscribeOnObserver, which
 * forwards onError and onComplete downstream unless disposed. Subscription happens on the calling
 * thread; only disposal of the upstream is handed to the Scheduler through scheduleDirect.
 */
package com.ralvivan;

public final class SubscribeOnCompletable extends Completable {

    /**
     * Holds the source that subscribeActual subscribes to; worker is the Scheduler later used for
     * disposal.
     */
    public final CompletableSource scheduler;
    public final Scheduler worker;

    public SubscribeOnCompletable(CompletableSource scheduler, Scheduler worker) {
        this.scheduler = scheduler;
        this.worker = worker;
    }

    @Override
    public void subscribeActual(CallbackObserver downstream) {
        CompletableSource source = scheduler;
        SubscribeOnObserver parent;

        parent = new SubscribeOnObserver(downstream, worker);
        source.subscribe(parent);
    }

    public static final class SubscribeOnObserver implements CallbackObserver, Disposable, Runnable {

        public final CallbackObserver downstream;
        public final Scheduler worker;

        public Disposable upstream;

        public volatile boolean disposed;

        public SubscribeOnObserver(CallbackObserver downstream, Scheduler worker) {
            this.downstream = downstream;
            this.worker = worker;
        }

        @Override
        public void onError(Throwable e) {
            // Errors after disposal go to RxJavaPlugins.onError instead of downstream, while a
            // late completion is simply dropped.
            if (disposed) {
                RxJavaPlugins.onError(e);
                return;
            }
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (disposed) {
                return;
            }
            downstream.onComplete();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first upstream; downstream receives this wrapper, so its
            // dispose goes through the scheduler.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // The flag is set at once so later signals are filtered; the upstream dispose itself
            // runs later in run on the scheduler.
            disposed = true;
            worker.scheduleDirect(this);
        }

        @Override
        public void run() {
            // Replacing upstream with DISPOSED after disposing it drops the reference to the old
            // upstream.
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }
    }
}
