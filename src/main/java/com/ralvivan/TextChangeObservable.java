package com.ralvivan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * 文本改变事件
 */
public final class TextChangeObservable extends BaseObservable<TextViewEditorEvent> {
    public final TextView view;


    public TextChangeObservable(TextView view) {
        this.view = view;
    }

    /**
     * onSubscribe comes before the watcher is added, so the observer can dispose before any event.
     * Disposal removes the watcher from the view.
     */
    @Override
    public void subscribeListener(EventObserver<? super TextViewEditorEvent> observer) {
        TextChangeObservable.TextChangeListener listener = new TextChangeObservable.TextChangeListener(this.view, observer);
        observer.onSubscribe(listener);
        this.view.addTextChangedListener(listener);
    }

    @Override
    public TextViewEditorEvent getInitialValue() {
        // This is a snapshot of the current text with start, before and count all zero, since no
        // edit is involved.
        return TextViewEditorEvent.create(this.view, this.view.getText(), 0, 0, 0);
    }

    public static final class TextChangeListener extends MainThreadDisposable implements TextWatcher {
        public final TextView view;
        public final EventObserver<? super TextViewEditorEvent> observer;

        public TextChangeListener(TextView view, EventObserver<? super TextViewEditorEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onDispose() {
            this.view.removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only onTextChanged emits, so each event carries the text as it is after the
            // edit. Events arriving after dispose are dropped.
            if (!this.isDisposed()) {
                this.observer.onNext(TextViewEditorEvent.create(this.view, s, start, before, count));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
