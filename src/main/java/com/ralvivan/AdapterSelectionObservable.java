/*
 * Turns an AdapterView's selection callbacks into a stream of positions. Subscribing on the main
 * thread installs an ItemSelectedListener on the view and hands it to the observer as its
 * disposable. A selection emits its position, a cleared selection emits -1, and disposing removes
 * the view's listener. getInitialValue reads the position that is selected at that moment.
 */
package com.ralvivan;

import android.view.View;
import android.widget.AdapterView;

public final class AdapterSelectionObservable extends BaseObservable<Integer> {
    public final AdapterView<?> adapterView;

    public AdapterSelectionObservable(AdapterView<?> adapterView) {
        this.adapterView = adapterView;
    }

    @Override public void subscribeListener(EventObserver<? super Integer> observer) {
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            return;
        }

        ItemSelectedListener listener = new ItemSelectedListener(adapterView, observer);
        // setOnItemSelectedListener keeps a single listener, so a later subscription on the same
        // view replaces this one.
        adapterView.setOnItemSelectedListener(listener);
        observer.onSubscribe(listener);
    }

    @Override public Integer getInitialValue() {
        return adapterView.getSelectedItemPosition();
    }

    public static final class ItemSelectedListener extends MainThreadDisposable
            implements AdapterView.OnItemSelectedListener {

        public final AdapterView<?> adapterView;
        public final EventObserver<? super Integer> observer;

        public ItemSelectedListener(AdapterView<?> adapterView, EventObserver<? super Integer> observer) {
            this.adapterView = adapterView;
            this.observer = observer;
        }

        @Override public void onDispose() {
            adapterView.setOnItemSelectedListener(null);
        }

        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!isDisposed()) {
                observer.onNext(position);
            }
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
            if (!isDisposed()) {
                observer.onNext(-1);
            }
        }
    }
}
