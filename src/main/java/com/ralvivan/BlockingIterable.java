/*
 * Turns a Flowable into a blocking Iterable. Each call to iterator subscribes a fresh
 * BlockingIterator, so every iterator has its own subscription and queue. The upstream pushes
 * items into a bounded single-producer single-consumer queue and signals a lock condition. The
 * consuming thread blocks in hasNext until an item, completion or error arrives, and next requests
 * more items in batches as it drains the queue.
 */
package com.ralvivan;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BlockingIterable<T> implements Iterable<T> {

    public final Flowable<T> source;

    
    /**
     * Sets the queue capacity and the size of the first request; the iterator derives its refill
     * threshold from it.
     */
    public final int bufferSize;

    
    public BlockingIterable(Flowable<T> source, int bufferSize) {
        this.source = source;
        this.bufferSize = bufferSize;
    }

    @Override
    public Iterator<T> iterator() {
        BlockingIterator<T> bs = new BlockingIterator<T>(bufferSize);
        source.subscribe(bs);
        return bs;
    }

    
    public static final class BlockingIterator<T> extends AtomicReference<Subscription>
    implements FlowableSubscriber<T>, Iterator<T>, Runnable, Disposable {

        public static final long serialVersionUID = 6695226475494099826L;

        
        public final SpscArrayQueue<T> queue;

        
        public final long capacity;

        
        /**
         * Items to take before requesting more: batchSize minus a quarter of it. For example, 128
         * gives 128 - 32 = 96, and those 96 are requested again once taken.
         */
        public final long limit;

        public final Lock lock;

        public final Condition condition;

        /**
         * Counts items taken since the last request; only the thread calling next touches it.
         */
        public long consumed;

        public volatile boolean done;
        /**
         * Written before the volatile done flag, so a reader that sees done also sees the error.
         */
        public Throwable error;

        public BlockingIterator(int batchSize) {
            this.queue = new SpscArrayQueue<>(batchSize);
            this.capacity = batchSize;
            this.limit = batchSize - (batchSize >> 2);
            this.lock = new ReentrantLock();
            this.condition = lock.newCondition();
        }

        @Override
        public void onSubscribe(Subscription s) {
            SubscriptionHelper.setAndRequest(this, s, capacity);
        }

        @Override
        public void onNext(T t) {
            // The offer fails only if the source emits more than was requested; that case cancels
            // upstream and ends with an error.
            if (!queue.offer(t)) {
                SubscriptionHelper.cancel(this);
                onError(new QueueFullException("Queue full?!"));
            } else {
                signal();
            }
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
            signal();
        }

        @Override
        public void onComplete() {
            done = true;
            signal();
        }

        /**
         * Takes the lock before signalling, so a consumer that has just checked the queue under
         * the lock cannot miss the wake-up.
         */
        public void signal() {
            lock.lock();
            try {
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean hasNext() {
            for (;;) {
                // done is read before isEmpty, so an item offered before completion is already
                // visible; done together with empty therefore means nothing is left.
                boolean d = done;
                boolean empty = queue.isEmpty();
                if (d) {
                    Throwable e = error;
                    // A stored error is thrown even while items remain queued, and again on every
                    // later call.
                    if (e != null) {
                        throw ExceptionHelper.wrap(e);
                    } else
                    if (empty) {
                        return false;
                    }
                }
                if (empty) {
                    BlockingHelper.verifyNonBlocking();

                    lock.lock();
                    try {
                        // Re-checks under the same lock that signal takes, and loops to absorb
                        // spurious wake-ups.
                        while (!done && queue.isEmpty()) {
                            condition.await();
                        }
                    } catch (InterruptedException ex) {
                        // On interrupt, the upstream is cancelled and waiters are woken before the
                        // exception is rethrown wrapped.
                        run();
                        throw ExceptionHelper.wrap(ex);
                    } finally {
                        lock.unlock();
                    }
                } else {
                    return true;
                }
            }
        }

        @Override
        public T next() {
            if (hasNext()) {
                T v = queue.poll();
                long c = consumed + 1;
                if (c == limit) {
                    consumed = 0;
                    get().request(c);
                } else {
                    consumed = c;
                }
                return v;
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }

        @Override
        public void dispose() {
            SubscriptionHelper.cancel(this);
        }

        @Override
        public boolean isDisposed() {
            return SubscriptionHelper.isCancelled(get());
        }

        @Override
        public void run() {
            // cancel the upstream and wake up a waiting consumer
            SubscriptionHelper.cancel(this);
            signal();
        }
    }
}
