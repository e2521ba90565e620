/*
 * Groups items from an upstream Flowable into collections made by a supplier and emits each
 * collection downstream on a timer, and in one mode also as soon as it holds a set number of
 * items. subscribeActual picks one of three subscribers from timespan, timeskip and count, wraps
 * the downstream in a SerializingSubscriber and subscribes it to the source. Each subscriber
 * requests Long.MAX_VALUE from upstream, guards its open buffers with a lock on itself, and hands
 * finished buffers to the emit and drain helpers inherited from QueueDrainSubscriber. Timers run
 * on the scheduler directly in the exact mode and on a Scheduler.Worker otherwise, and cancelling
 * a subscriber disposes them.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class BufferOperator<T, U extends Collection<? super T>> extends SourceTransformBase<T, U> {
    
    /**
     * Size cap per buffer; subscribeActual treats Integer.MAX_VALUE as no cap, and the cap is
     * passed on only when timespan equals timeskip.
     */
    public final int count;
    
    /**
     * In the count mode, whether a size-triggered emission disposes the periodic timer and
     * schedules a new one, so the next timed emission comes a full timespan after it.
     */
    public final boolean restartTimer;
    
    public final Callable<U> bufferSupplier;
    
    public final long timeskip;
    
    public final Scheduler scheduler;
    
    public final long timespan;
    
    public final TimeUnit unit;

    public BufferOperator(Flowable<T> source, long timespan, long timeskip, TimeUnit unit, Scheduler scheduler,
            Callable<U> bufferSupplier, int count, boolean restartTimer) {
        super(source);
        this.timespan = timespan;
        this.timeskip = timeskip;
        this.unit = unit;
        this.scheduler = scheduler;
        this.bufferSupplier = bufferSupplier;
        this.count = count;
        this.restartTimer = restartTimer;
    }

    
    
    /**
     * Worked choice: timespan 1s, timeskip 1s and count Integer.MAX_VALUE pick
     * BufferExactSubscriber; the same times with count 10 pick BufferCountSubscriber; timespan 3s
     * with timeskip 1s picks BufferSkipSubscriber, which is not given count.
     */
    @Override
    public void subscribeActual(Subscriber<? super U> s) {
        // Exact time windows without a size limit run directly on the scheduler.
        if (timespan == timeskip && count == Integer.MAX_VALUE) {
            source.subscribe(new BufferExactSubscriber<T, U>(
                    new SerializingSubscriber<U>(s),
                    bufferSupplier,
                    timespan, unit, scheduler));
            return;
        }
        
        // The worker is created only for the two worker-based modes, and the subscriber that
        // receives it disposes it.
        Scheduler.Worker w = scheduler.createWorker();
        
        if (timespan == timeskip) {
            source.subscribe(new BufferCountSubscriber<T, U>(
                    new SerializingSubscriber<U>(s),
                    bufferSupplier,
                    timespan, unit, count, restartTimer, w));
            return;
        }
        
        source.subscribe(new BufferSkipSubscriber<T, U>(
                new SerializingSubscriber<U>(s),
                bufferSupplier,
                timespan, timeskip, unit, w));
    }
    
    /**
     * Keeps a single open buffer; the periodic task run swaps in a fresh buffer every timespan and
     * emits the full one, so every item lands in exactly one buffer.
     */
    public static final class BufferExactSubscriber<T, U extends Collection<? super T>>
    extends QueueDrainSubscriber<T, U, U> implements Subscription, Runnable, Disposable {
        public final Callable<U> bufferSupplier;
        public final long timespan;
        public final TimeUnit unit;
        public final Scheduler scheduler;

        public Subscription upstream;

        /**
         * The open buffer, read and replaced only under this object's lock; null after onError or
         * onComplete, after which items and timer ticks are ignored.
         */
        public U buffer;

        public final AtomicReference<Disposable> timer = new AtomicReference<Disposable>();

        public BufferExactSubscriber(Subscriber<? super U> actual, 
                Callable<U> bufferSupplier, long timespan, TimeUnit unit, Scheduler scheduler) {
            super(actual, new LinkedQueue<U>());
            this.bufferSupplier = bufferSupplier;
            this.timespan = timespan;
            this.unit = unit;
            this.scheduler = scheduler;
        }

        /**
         * Demand goes only to the inherited requested(n); upstream already has Long.MAX_VALUE
         * requested, so nothing is forwarded to it.
         */
        @Override
        public void request(long n) {
            requested(n);
        }

        @Override
        public void cancel() {
            cancelled = true;
            upstream.cancel();
            DisposableHelper.dispose(timer);
        }

        @Override
        public boolean isDisposed() {
            return timer.get() == DisposableHelper.DISPOSED;
        }

        @Override
        public void dispose() {
            cancel();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                U b;

                try {
                    b = ObjectHelper.requireNonNull(bufferSupplier.call(), "The supplied buffer is null");
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);

                    cancel();
                    EmptySubscription.error(e, actual);
                    return;
                }

                buffer = b;

                // Downstream gets this subscription before any request or timer starts, so if it
                // cancels inside onSubscribe the cancelled check below skips both.
                actual.onSubscribe(this);

                if (!cancelled) {
                    s.request(Long.MAX_VALUE);

                    Scheduler sch = scheduler;
                    long period = timespan;
                    Disposable d = sch.schedulePeriodicDirect(this, period, period, unit);

                    // timer starts null; if it is no longer null, cancel already disposed it in
                    // the meantime, so the new periodic task is disposed at once instead of being
                    // kept.
                    if (!timer.compareAndSet(null, d)) {
                        d.dispose();
                    }
                }
            }
        }

        @Override
        public void onNext(T t) {
            // The lock makes this add and run's swap exclusive, so an item goes into either the
            // old or the new buffer and never falls between them.
            synchronized (this) {
                U b = buffer;
                if (b != null) {
                    b.add(t);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // The timer is disposed and the buffer cleared before the error is passed on, so a
            // tick that starts afterwards finds a null buffer and returns without emitting.
            DisposableHelper.dispose(timer);
            synchronized (this) {
                buffer = null;
            }
            actual.onError(t);
        }

        @Override
        public void onComplete() {
            DisposableHelper.dispose(timer);
            U b;
            synchronized (this) {
                b = buffer;
                if (b == null) {
                    return;
                }
                buffer = null;
            }

            // The last, possibly partly filled, buffer is queued and done set before draining;
            // only the caller for which enter() returns true runs the drain loop.
            queue.offer(b);
            done = true;
            if (enter()) {
                QueueFactory.drainLoop(queue, actual, false, null, this);
            }
        }

        /**
         * Allocates the next buffer before taking the lock, so onNext is not held up while the
         * supplier runs; the fresh buffer is discarded if the stream has already terminated.
         */
        @Override
        public void run() {
            U next;

            try {
                next = ObjectHelper.requireNonNull(bufferSupplier.call(), "The supplied buffer is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);

                cancel();
                actual.onError(e);
                return;
            }

            U current;
            synchronized (this) {
                current = buffer;
                if (current == null) {
                    return;
                }
                buffer = next;
            }

            fastPathOrderedEmitMax(current, false, this);
        }

        @Override
        public boolean accept(Subscriber<? super U> a, U v) {
            actual.onNext(v);
            return true;
        }
    }
    
    /**
     * Keeps a list of open buffers: run opens one every timeskip and a RemoveFromBuffer task
     * closes and emits each one timespan after it opened. With timespan 3s and timeskip 1s up to
     * three buffers are open and each item goes into all of them; with timespan 1s and timeskip
     * 3s, items arriving between second 1 and second 3 find no open buffer and are dropped.
     */
    public static final class BufferSkipSubscriber<T, U extends Collection<? super T>>
    extends QueueDrainSubscriber<T, U, U> implements Subscription, Runnable {
        public final Callable<U> bufferSupplier;
        public final long timespan;
        public final long timeskip;
        public final TimeUnit unit;
        public final Scheduler.Worker worker;

        public final List<U> buffers;

        public Subscription upstream;

        public BufferSkipSubscriber(Subscriber<? super U> actual, 
                Callable<U> bufferSupplier, long timespan, long timeskip, TimeUnit unit,
                Scheduler.Worker worker) {
            super(actual, new LinkedQueue<U>());
            this.bufferSupplier = bufferSupplier;
            this.timespan = timespan;
            this.timeskip = timeskip;
            this.unit = unit;
            this.worker = worker;
            this.buffers = new LinkedList<U>();
        }

        @Override
        public void request(long n) {
            requested(n);
        }

        @Override
        public void cancel() {
            cancelled = true;
            upstream.cancel();
            worker.dispose();
            clearBuffers();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (!SubscriptionHelper.validate(this.upstream, s)) {
                return;
            }
            this.upstream = s;

            final U b;

            try {
                b = ObjectHelper.requireNonNull(bufferSupplier.call(), "The supplied buffer is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);

                worker.dispose();
                s.cancel();
                EmptySubscription.error(e, actual);
                return;
            }

            buffers.add(b);

            actual.onSubscribe(this);

            s.request(Long.MAX_VALUE);

            // The first buffer opens at subscription and the opener first runs after timeskip;
            // e.g. timespan 5s and timeskip 2s open buffers at 0, 2 and 4s and close them at 5, 7
            // and 9s.
            worker.schedulePeriodically(this, timeskip, timeskip, unit);
            
            worker.schedule(new RemoveFromBuffer(b), timespan, unit);
        }

        // Closes one buffer after its timespan and emits it.
        public final class RemoveFromBuffer implements Runnable {
            public final U b;

            public RemoveFromBuffer(U b) {
                this.b = b;
            }

            @Override
            public void run() {
                synchronized (BufferSkipSubscriber.this) {
                    buffers.remove(b);
                }

                fastPathEmitMax(b, false, worker);
            }
        }

        @Override
        public void onNext(T t) {
            synchronized (this) {
                for (U b : buffers) {
                    b.add(t);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            done = true;
            worker.dispose();
            clearBuffers();
            actual.onError(t);
        }

        @Override
        public void onComplete() {
            List<U> bs;
            synchronized (this) {
                // Buffers are copied and cleared under the lock, then queued outside it in the
                // order they were opened.
                bs = new ArrayList<U>(buffers);
                buffers.clear();
            }

            for (U b : bs) {
                queue.offer(b);
            }
            done = true;
            if (enter()) {
                QueueFactory.drainLoop(queue, actual, false, worker, this);
            }
        }

        public void clearBuffers() {
            synchronized (this) {
                buffers.clear();
            }
        }

        @Override
        public void run() {
            // This check avoids calling the supplier after cancel; the second check, under the
            // lock, catches a cancel that happened while the supplier ran.
            if (cancelled) {
                return;
            }

            final U b;

            try {
                b = ObjectHelper.requireNonNull(bufferSupplier.call(), "The supplied buffer is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                cancel();
                actual.onError(e);
                return;
            }


            synchronized (this) {
                if (cancelled) {
                    return;
                }
                buffers.add(b);
            }

            worker.schedule(new RemoveFromBuffer(b), timespan, unit);
        }

        @Override
        public boolean accept(Subscriber<? super U> a, U v) {
            a.onNext(v);
            return true;
        }
    }
    
    /**
     * Keeps one open buffer that is emitted when it reaches count items in onNext or when the
     * periodic timer fires, whichever comes first. index and lastIndex let a timer tick tell
     * whether a size-triggered emission is still replacing the buffer.
     */
    public static final class BufferCountSubscriber<T, U extends Collection<? super T>>
    extends QueueDrainSubscriber<T, U, U> implements Subscription, Runnable, Disposable {
        public final Callable<U> bufferSupplier;
        public final long timespan;
        public final TimeUnit unit;
        public final int count;
        public final boolean restartTimer;
        public final Scheduler.Worker worker;

        public U buffer;

        public Disposable timer;

        public Subscription upstream;

        public long index;

        /**
         * Counts replacement buffers installed after size-triggered emissions, so it equals index
         * except between taking a full buffer and storing the next. Example: after two size
         * emissions both are 2; while the third replacement is being supplied index is 3 and
         * lastIndex 2, so run skips.
         */
        public long lastIndex;

        public BufferCountSubscriber(Subscriber<? super U> actual, 
                Callable<U> bufferSupplier, long timespan, TimeUnit unit, int count, boolean restartTimer, Scheduler.Worker worker) {
            super(actual, new LinkedQueue<U>());
            this.bufferSupplier = bufferSupplier;
            this.timespan = timespan;
            this.unit = unit;
            this.count = count;
            this.restartTimer = restartTimer;
            this.worker = worker;
        }

        @Override
        public void request(long n) {
            requested(n);
        }

        @Override
        public void cancel() {
            if (!cancelled) {
                cancelled = true;
                dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return worker.isDisposed();
        }

        @Override
        public void dispose() {
            synchronized (this) {
                buffer = null;
            }
            upstream.cancel();
            worker.dispose();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (!SubscriptionHelper.validate(this.upstream, s)) {
                return;
            }
            this.upstream = s;

            U b;

            try {
                b = ObjectHelper.requireNonNull(bufferSupplier.call(), "The supplied buffer is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);

                worker.dispose();
                s.cancel();
                EmptySubscription.error(e, actual);
                return;
            }

            buffer = b;

            actual.onSubscribe(this);

            // The timer is stored before upstream is requested, so a source that fills a buffer
            // synchronously during request finds timer already set when onNext disposes it.
            timer = worker.schedulePeriodically(this, timespan, timespan, unit);

            s.request(Long.MAX_VALUE);
        }

        @Override
        public void onNext(T t) {

            U b;

            synchronized (this) {
                b = buffer;
                if (b == null) {
                    return;
                }

                b.add(t);
                // Example with count 3: the first two items return here; the third makes size 3,
                // so the buffer is taken and index goes up.
                if (b.size() < count) {
                    return;
                }

                buffer = null;
                index++;
            }

            if (restartTimer) {
                timer.dispose();
            }

            fastPathEmitMax(b, false, this);

            try {
                b = ObjectHelper.requireNonNull(bufferSupplier.call(), "The supplied buffer is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);

                cancel();
                actual.onError(e);
                return;
            }

            synchronized (this) {
                buffer = b;
                lastIndex++;
            }

            // The new timer first fires a full timespan after this emission; e.g. with count 3 and
            // timespan 1s, three quick items emit at once and the next timed emission comes 1s
            // later instead of on the old schedule.
            if (restartTimer) {
                timer = worker.schedulePeriodically(this, timespan, timespan, unit);
            }
        }

        @Override
        public void onError(Throwable t) {
            synchronized (this) {
                buffer = null;
            }
            actual.onError(t);
            worker.dispose();
        }

        @Override
        public void onComplete() {

            U b;

            synchronized (this) {
                b = buffer;
                // A null buffer here means the subscriber was cancelled or already terminated.
                if (b == null) {
                    return;
                }
                buffer = null;
            }

            queue.offer(b);
            done = true;
            if (enter()) {
                QueueFactory.drainLoop(queue, actual, false, this, this);
            }
            worker.dispose();
        }

        @Override
        public void run() {
            U next;

            try {
                next = ObjectHelper.requireNonNull(bufferSupplier.call(), "The supplied buffer is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);

                cancel();
                actual.onError(e);
                return;
            }

            U current;
            synchronized (this) {
                current = buffer;
                // Skip if a size-triggered emission happened since this buffer was started.
                if (current != null && index == lastIndex) {
                    buffer = next;
                } else {
                    return;
                }
            }

            fastPathEmitMax(current, false, this);
        }

        @Override
        public boolean accept(Subscriber<? super U> a, U v) {
            a.onNext(v);
            return true;
        }
    }

}
