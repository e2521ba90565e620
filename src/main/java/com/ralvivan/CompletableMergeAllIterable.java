/*
 * Subscribes in turn to every source the iterable yields and signals the downstream once, after
 * all of them have terminated. A shared wip counter starts at 1 so the loop itself holds
 * completion back. Each source adds one to the counter before it is given a
 * CompletableMergeAll.InnerObserver, which shares the observer, the disposable set, the error
 * collector and the counter. After the loop, the final decrement decides whether to signal here.
 */
package com.ralvivan;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subscribes to all sources at once and completes after all of them have terminated,
 * reporting the collected errors at the end.
 */
public final class CompletableMergeAllIterable extends Completable {

    public final Iterable<? extends EventConsumer> sources;
    
    public CompletableMergeAllIterable(Iterable<? extends EventConsumer> sources) { 
        this.sources = sources; 
    }
    
    @Override
    public void subscribeActual(final CallbackObserver s) {
        // All inner observers share this set, and it is also the downstream's handle, so disposing
        // it stops the loop at the next check.
        final DisposableSet set = new DisposableSet();
        
        s.onSubscribe(set);
        
        Iterator<? extends EventConsumer> it;
        
        try {
            it = ObjectHelper.requireNonNull(sources.iterator(), "The source iterator returned is null");
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            s.onError(e);
            return;
        }
        
        final AtomicInteger wip = new AtomicInteger(1);

        final ErrorCollector error = new ErrorCollector();
        
        for (;;) {

            // After disposal the method returns without any terminal signal.
            if (set.isDisposed()) {
                return;
            }
            
            boolean b;
            
            try {
                b = it.hasNext();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // An iterator failure ends iteration but does not cancel sources already
                // subscribed. The error is reported with the collected ones at the end.
                error.addError(e);
                break;
            }
            
            if (!b) {
                break;
            }

            if (set.isDisposed()) {
                return;
            }

            EventConsumer c;
            
            try {
                c = ObjectHelper.requireNonNull(it.next(), "The iterator returned a null CompletableSource");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                error.addError(e);
                break;
            }
            
            if (set.isDisposed()) {
                return;
            }

            // The counter is incremented before accept, so a source that finishes synchronously
            // cannot bring wip to 0 while the loop is still running.
            wip.getAndIncrement();
            
            c.accept(new CompletableMergeAll.InnerObserver(s, set, error, wip));
        }
        
        // Example: with three sources wip reaches 4. If all three finished synchronously, wip is 1
        // after the loop and this decrement to 0 signals here.
        if (wip.decrementAndGet() == 0) {
            // terminate returns null when no error was collected, which means completion.
            Throwable ex = error.terminate();
            if (ex == null) {
                s.onComplete();
            } else {
                s.onError(ex);
            }
        }
    }
    
}
