/*
 * Inner observer that feeds a parent through SingleObserverCallbacks. It either passes values
 * directly or, when the upstream supports queue fusion, uses the upstream itself as the queue.
 * fusionMode records the path taken: 0 for none, 1 for synchronous, 2 for asynchronous. The parent
 * reads the mode, queue and done flag through the accessors.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

public final class PrefetchObserver<T> extends AtomicReference<Disposable> implements EventObserver<T>, Disposable {

    public static final long serialVersionUID = -5417183359794346637L;

    
    public final SingleObserverCallbacks<T> parent;
    
    public final int prefetch;
    
    public SimpleQueue<T> queue;
    
    public volatile boolean done;
    
    public int fusionMode;

    public PrefetchObserver(SingleObserverCallbacks<T> parent, int prefetch) {
        this.parent = parent;
        this.prefetch = prefetch;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Proceeds only when setOnce accepts d into this reference.
        if (DisposableHelper.setOnce(this, d)) {
            if (d instanceof QueueDisposable) {
                @SuppressWarnings("unchecked")
                QueueDisposable<T> qd = (QueueDisposable<T>) d;

                // 1: 同步融合, 2: 异步融合
                int m = qd.requestFusion(3);
                // Synchronous fusion: the queue already holds every item, so it is marked done and
                // the parent is told at once.
                if (m == 1) {
                    fusionMode = m;
                    queue = qd;
                    done = true;
                    parent.onSubscribe(this);
                    return;
                }
                // Asynchronous fusion: items land in the upstream queue, and onNext only signals
                // the parent.
                if (m == 2) {
                    fusionMode = m;
                    queue = qd;
                    return;
                }
            }

            // Without fusion, a fresh queue is made from the prefetch value.
            queue = QueueFactory.create(-prefetch);
        }
    }

    @Override
    public void onNext(T t) {
        if (fusionMode == 0) {
            parent.onSuccess(this, t);
        } else {
            parent.onStart();
        }
    }

    @Override
    public void onError(Throwable e) {
        parent.onError(this, e);
    }

    @Override
    public void onComplete() {
        parent.onSubscribe(this);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }

    public SimpleQueue<T> getQueue() {
        return queue;
    }

    public boolean isDone() {
        return done;
    }

    public void markDone() {
        done = true;
    }

    public int getFusionMode() {
        return fusionMode;
    }
}
