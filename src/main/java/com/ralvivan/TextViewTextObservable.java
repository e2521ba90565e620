/*
 * Emits a TextView's text on each change. Subscribing creates one watcher that doubles as the
 * observer's Disposable, hands it to the observer, then registers it on the view. getInitialValue
 * supplies the text present at subscription. Disposing removes the watcher from the view.
 */
package com.ralvivan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final public class TextViewTextObservable extends BaseObservable<CharSequence> {
    public final TextView view;

    public TextViewTextObservable(TextView view) {
        this.view = view;
    }

    @Override
    public void subscribeListener(EventObserver<? super CharSequence> observer) {
        TextWatcherDisposable tl = new TextWatcherDisposable(view, observer);
        // The observer gets the disposable before the watcher is registered, so it can dispose
        // before any change is reported.
        observer.onSubscribe(tl);
        view.addTextChangedListener(tl);
    }

    @Override
    public CharSequence getInitialValue() {
        return view.getText();
    }

    final public static class TextWatcherDisposable extends MainThreadDisposable implements TextWatcher {
        public final TextView view;
        public final EventObserver<? super CharSequence> observer;

        public TextWatcherDisposable(TextView view, EventObserver<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onDispose() {
            // Removing the watcher stops further text callbacks to this observer.
            view.removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drops changes that arrive after disposal but before the watcher is removed.
            if (!isDisposed()) {
                // Emits the whole current text; the before and after hooks send nothing.
                observer.onNext(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
