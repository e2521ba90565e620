/*
 * Turns a Flowable into an Iterable that reads the latest signal instead of queuing items. Each
 * iterator() call subscribes a new MostRecentSubscriber, which overwrites one volatile slot on
 * every onNext, onError or onComplete. Its BlockingIterator reads that slot without waiting, so
 * items can be skipped or returned more than once.
 */
package com.ralvivan;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BlockingIterable3<T> implements Iterable<T> {

    public final Flowable<T> source;
    public final T initialValue;

    public BlockingIterable3(Flowable<T> source, T initialValue) {
        this.source = source;
        this.initialValue = initialValue;
    }

    @Override
    public Iterator<T> iterator() {
        // Subscribing before the iterator is handed out means reads return initialValue until the
        // source emits.
        MostRecentSubscriber<T> s = new MostRecentSubscriber<T>(initialValue);
        source.subscribe(s);
        return s.getIterator();
    }

    public static final class MostRecentSubscriber<T> extends DisposableSubscriber<T> {

        public volatile Object value;

        public MostRecentSubscriber(T initialValue) {
            value = NotificationLite.next(initialValue);
        }

        @Override
        public void onNext(T t) {
            value = NotificationLite.next(t);
        }

        @Override
        public void onError(Throwable e) {
            value = NotificationLite.error(e);
        }

        @Override
        public void onComplete() {
            value = NotificationLite.complete();
        }

        public BlockingIterator getIterator() {
            return new BlockingIterator();
        }

        public final class BlockingIterator implements Iterator<T> {

            public Object current;

            @Override
            public boolean hasNext() {
                // The snapshot taken here is what the following next() returns, so hasNext() and
                // next() agree even if a new signal arrives between them. A stored error counts as
                // having a next element.
                Object o = current = value;
                return !NotificationLite.isComplete(o);
            }

            @Override
            public T next() {
                try {
                    if (current == null) {
                        current = value;
                    }
                    if (NotificationLite.isComplete(current)) {
                        throw new NoSuchElementException();
                    }
                    if (NotificationLite.isError(current)) {
                        throw ExceptionHelper.wrapOrThrow(NotificationLite.getError(current));
                    }
                    return NotificationLite.getValue(current);
                } finally {
                    // Clearing current makes a next() with no hasNext() before it read the slot
                    // afresh; e.g. after onNext(5), two bare next() calls both return 5.
                    current = null;
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Read only iterator");
            }
        }
    }
}
