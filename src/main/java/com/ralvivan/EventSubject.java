/*
 * Multicasts items to the current subscribers and replays the most recent item to each newcomer.
 * onNext, onError and onComplete lock the subject, as does the replay block in subscribeActual. A
 * new subscriber therefore gets the latest item and then every later one, with none missed or
 * doubled between the replay and its registration. After a terminal signal the list is cleared,
 * and later subscribers receive only that signal.
 */
package com.ralvivan;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Both an EventObserver and an Observable: each subscriber first gets the latest item (if any),
 * then the items and the terminal signal that come after it subscribed.
 */
public final class EventSubject<T> extends Observable<T> implements EventObserver<T> {

    final CopyOnWriteArrayList<Inner> subscribers = new CopyOnWriteArrayList<Inner>();

    /**
     * Null until the first onNext; onNext rejects null, so null here only means no item yet.
     */
    T latest;

    boolean done;

    Throwable error;

    public static <T> EventSubject<T> create() {
        return new EventSubject<T>();
    }

    /** This subject seen only as an Observable. */
    public Observable<T> asEventStream() {
        final EventSubject<T> subject = this;
        return new Observable<T>() {
            @Override
            public void subscribeActual(EventObserver<? super T> observer) {
                subject.subscribe(observer);
            }
        };
    }

    @Override
    public void subscribeActual(EventObserver<? super T> observer) {
        Inner inner = new Inner(observer);
        // onSubscribe comes before registration so the observer can dispose early; the disposed
        // check below then keeps it out of the list.
        observer.onSubscribe(inner);
        synchronized (this) {
            if (done) {
                if (error != null) {
                    observer.onError(error);
                } else {
                    observer.onComplete();
                }
                return;
            }
            if (inner.disposed) {
                return;
            }
            subscribers.add(inner);
            if (latest != null) {
                observer.onNext(latest);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Not synchronized; it only disposes an upstream that arrives after the subject has
        // terminated.
        if (done) {
            d.dispose();
        }
    }

    @Override
    public synchronized void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with null.");
        if (done) {
            return;
        }
        latest = t;
        for (Inner inner : subscribers) {
            if (!inner.disposed) {
                inner.downstream.onNext(t);
            }
        }
    }

    @Override
    public synchronized void onError(Throwable e) {
        ObjectHelper.requireNonNull(e, "onError called with null.");
        if (done) {
            // A second error never reaches subscribers; it is handed to RxJavaPlugins.onError
            // instead.
            RxJavaPlugins.onError(e);
            return;
        }
        error = e;
        done = true;
        for (Inner inner : subscribers) {
            inner.downstream.onError(e);
        }
        subscribers.clear();
    }

    @Override
    public synchronized void onComplete() {
        if (done) {
            return;
        }
        done = true;
        for (Inner inner : subscribers) {
            inner.downstream.onComplete();
        }
        subscribers.clear();
    }

    final class Inner implements Disposable {
        final EventObserver<? super T> downstream;
        volatile boolean disposed;

        Inner(EventObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Removal stops future deliveries; the disposed flag also covers a dispose racing a
            // loop that already holds the copy-on-write snapshot.
            subscribers.remove(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
