/*
 * Turns a completable source into an Observable that emits no values and only relays termination.
 * Each subscription wraps the downstream observer in a relay that forwards error and completion.
 * The relay hands itself to the downstream as the disposable, and it is also a fusion-capable
 * queue that is always empty.
 */
package com.ralvivan;

public final class CompletableToObservable<T> extends Observable<T> {

    public final CompletableSource source;

    public CompletableToObservable(CompletableSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(EventObserver<? super T> observer) {
        source.subscribe(new CompletableToObservableObserver(observer));
    }

    public static final class CompletableToObservableObserver
            extends AbstractUnsupportedQueue<Void>
            implements CallbackObserver {

        public final EventObserver<?> downstream;

        public Disposable upstream;

        public CompletableToObservableObserver(EventObserver<?> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The downstream only gets this relay as its disposable when validate accepts the new
            // upstream. The field is set first so that isDisposed and dispose have a target.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public void clear() {
        }

        @Override
        public Void poll() throws Exception {
            // no values are ever queued
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int requestFusion(int mode) {
            // Keeps only bit 2 of the requested mode: for example, mode 3 yields 2 and mode 1
            // yields 0.
            return mode & 2;
        }
    }
}
