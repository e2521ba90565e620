/*
 * Turns focus changes of one View into a Boolean event stream whose initial value is the view's
 * current focus. Subscribing installs a Listener as the view's only focus listener; it forwards
 * each change until disposed, and disposing clears the view's listener.
 */
package com.ralvivan;

import android.view.View;

public final class FocusObservable extends BaseObservable<Boolean> {
    public final View view;

    public FocusObservable(View view) {
        this.view = view;
    }

    @Override
    public void subscribeListener(EventObserver<? super Boolean> observer) {
        Listener listener = new Listener(view, observer);
        observer.onSubscribe(listener);
        // onSubscribe runs before installation, so the observer holds its disposable before any
        // event; a second subscription replaces the first one's listener.
        view.setOnFocusChangeListener(listener);
    }

    @Override
    public Boolean getInitialValue() {
        return view.hasFocus();
    }


    public static final class Listener extends MainThreadDisposable implements View.OnFocusChangeListener {
        public final View view;
        public final EventObserver<? super Boolean> observer;

        public Listener(View view, EventObserver<? super Boolean> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!isDisposed()) {
                observer.onNext(hasFocus);
            }
        }

        @Override
        public void onDispose() {
            view.setOnFocusChangeListener(null);
        }
    }
}
