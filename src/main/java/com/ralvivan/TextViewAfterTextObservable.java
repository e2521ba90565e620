/*
 * Emits a TextViewAfterTextChangeEvent for every finished edit of a TextView. Each subscription
 * creates its own TextChangeListener, hands it to the observer as its disposable and then adds it
 * as a text watcher. Watchers are added rather than replaced, so several subscriptions run side by
 * side and disposing one removes only its own watcher.
 */
package com.ralvivan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class TextViewAfterTextObservable extends BaseObservable<TextViewAfterTextChangeEvent> {
  public final TextView textView;

  public TextViewAfterTextObservable(TextView textView) {
    this.textView = textView;
  }

  @Override public void subscribeListener(EventObserver<? super TextViewAfterTextChangeEvent> observer) {
    TextChangeListener listener = new TextChangeListener(textView, observer);
    observer.onSubscribe(listener);
    textView.addTextChangedListener(listener);
  }

  @Override public TextViewAfterTextChangeEvent getInitialValue() {
    // getEditableText returns null when the view's text is not editable, so the initial event may
    // carry null.
    return TextViewAfterTextChangeEvent.create(textView, textView.getEditableText());
  }

  public static final class TextChangeListener extends MainThreadDisposable implements TextWatcher {
    public final TextView textViewRef;
    public final EventObserver<? super TextViewAfterTextChangeEvent> observer;

    public TextChangeListener(TextView textView, EventObserver<? super TextViewAfterTextChangeEvent> observer) {
      this.textViewRef = textView;
      this.observer = observer;
    }

    @Override public void onDispose() {
      textViewRef.removeTextChangedListener(this);
    }

    /**
     * Only afterTextChanged emits; this callback and onTextChanged exist because TextWatcher
     * requires them, and both do nothing.
     */
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable editable) {
      observer.onNext(TextViewAfterTextChangeEvent.create(textViewRef, editable));
    }
  }
}
