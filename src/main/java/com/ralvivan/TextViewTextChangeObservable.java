/*
 * Emits a TextViewEditorEvent for each text change of a TextView. Subscribing creates a
 * TextChangeListener, hands it to the observer as its Disposable and registers it as a
 * TextWatcher; disposing unregisters it. getInitialValue supplies the current text with zero
 * offsets.
 */
package com.ralvivan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class TextViewTextChangeObservable extends BaseObservable<TextViewEditorEvent> {
    public final TextView textView;

    public TextViewTextChangeObservable(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void subscribeListener(EventObserver<? super TextViewEditorEvent> observer) {
        TextChangeListener listener = new TextChangeListener(this.textView, observer);
        // The observer gets its Disposable before the watcher is added, so it can dispose before
        // any event arrives.
        observer.onSubscribe(listener);
        textView.addTextChangedListener(listener);
    }

    @Override
    public TextViewEditorEvent getInitialValue() {
        TextView textView = this.textView;
        return TextViewEditorEvent.create(textView, textView.getText(), 0, 0, 0);
    }

    public static final class TextChangeListener extends MainThreadDisposable implements TextWatcher {
        public final EventObserver<? super TextViewEditorEvent> observer;
        public final TextView textView;

        public TextChangeListener(TextView textView, EventObserver<? super TextViewEditorEvent> observer) {
            this.textView = textView;
            this.observer = observer;
        }

        @Override
        public void onDispose() {
            this.textView.removeTextChangedListener(this);
        }

        /**
         * Only onTextChanged produces events; the before and after hooks are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drops events that arrive between disposal and removal of the watcher.
            if (!this.isDisposed()) {
                this.observer.onNext(TextViewEditorEvent.create(this.textView, s, start, before, count));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
