/*
 * Turns an Adapter's data-set notifications into a stream: each subscription registers its own
 * DataSetObserver that emits the adapter on every change, disposing unregisters it, and
 * BaseObservable then emits the adapter once as the initial value.
 */
package com.ralvivan;

import android.database.DataSetObserver;
import android.widget.Adapter;

/**
 * Emits the adapter at once and again each time its data set changes, until disposed of.
 */
final class AdapterObservable<T extends Adapter> extends BaseObservable<T> {

    final T adapter;

    AdapterObservable(T adapter) {
        this.adapter = adapter;
    }

    @Override
    public void subscribeListener(EventObserver<? super T> observer) {
        // When the check returns false, nothing is registered and no disposable is handed out.
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            return;
        }
        ObserverDisposable<T> disposable = new ObserverDisposable<T>(adapter, observer);
        adapter.registerDataSetObserver(disposable.dataSetObserver);
        observer.onSubscribe(disposable);
    }

    @Override
    public T getInitialValue() {
        return adapter;
    }

    static final class ObserverDisposable<T extends Adapter> extends MainThreadDisposable {
        final T adapter;
        final DataSetObserver dataSetObserver;

        ObserverDisposable(final T adapter, final EventObserver<? super T> observer) {
            this.adapter = adapter;
            this.dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Drops a change that arrives after dispose but before the observer is
                    // unregistered.
                    if (!isDisposed()) {
                        observer.onNext(adapter);
                    }
                }
            };
        }

        @Override
        public void onDispose() {
            // Detaches the observer from the adapter.
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }
}
