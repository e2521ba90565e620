/*
 * Turns a Publisher into a blocking Iterable. Each iterator subscribes on its own to the
 * materialized source and receives items, errors and completion as notifications through onNext.
 * One atomic slot holds the latest notification, and a semaphore wakes hasNext when the slot is
 * filled. hasNext blocks until a notification is held, and next consumes it.
 */
package com.ralvivan;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public final class BlockingIterable2<T> implements Iterable<T> {
    public final Publisher<? extends T> source;

    public BlockingIterable2(Publisher<? extends T> source) {
        this.source = source;
    }

    @Override
    public Iterator<T> iterator() {
        BlockingIterator<T> it = new BlockingIterator<T>();
        // materialize wraps each item, the error and the completion as a Notification, so all
        // three reach the iterator through onNext.
        Flowable.<T>fromPublisher(source).materialize().subscribe(it);
        return it;
    }

    static final public class BlockingIterator<T> extends DisposableSubscriber<Notification<T>> implements Iterator<T> {
        public final Semaphore semaphore = new Semaphore(0);

        public final AtomicReference<Notification<T>> pending = new AtomicReference<Notification<T>>();

        public Notification<T> current;

        @Override
        public void onNext(Notification<T> args) {
            // The slot keeps only the newest notification. A permit is released only when the slot
            // was empty, so one waiting hasNext is woken per filling of the slot.
            boolean wasNotAvailable = pending.getAndSet(args) == null;



            if (wasNotAvailable) {
                semaphore.release();

            }
        }

        @Override
        public void onError(Throwable e) {
            // Upstream errors arrive as notifications because of materialize, so anything reaching
            // this method goes to the global RxJavaPlugins handler.
            RxJavaPlugins.onError(e);
        }


        @Override
        public void onComplete() {
        }

        @Override
        public boolean hasNext() {
            if (current != null && current.isOnError()) {
                throw ExceptionHelper.propagate(current.getError());
            }
            // The condition reduces to current == null, so the thread blocks only when no
            // notification is being held.
            if ((current == null || current.isOnNext()) && current == null) {
                try {
                    // Checks that the calling thread is allowed to block before it waits on the
                    // semaphore.
                    BlockingHelper.verifyNonBlocking();

                    semaphore.acquire();

                    // Takes the notification and empties the slot so the next onNext releases a
                    // new permit.
                    current = pending.getAndSet(null);
                    if (current.isOnError()) {
                        throw ExceptionHelper.propagate(current.getError());
                    }

                } catch (InterruptedException e) {
                    // On interrupt, cancels the upstream and keeps the interruption as an error
                    // notification, so later hasNext calls rethrow it at the first check.
                    dispose();
                    current = Notification.createError(e);
                    throw ExceptionHelper.propagate(e);
                }
            }
            // A completion notification gives false and stays in current, so later calls return
            // false again without blocking.
            return current.isOnNext();
        }

        @Override
        public T next() {
            if (hasNext() && current.isOnNext()) {
                T n = current.getValue();


                // Clearing current makes the next hasNext wait for a fresh notification.
                current = null;
                return n;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Read-only iterator.");
        }
    }
}
