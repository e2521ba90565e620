package com.ralvivan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Emits an event after every text change of the view.
 */
public final class TextViewAfterTextObservable extends kq<nu> {
  public final TextView textView;

  public TextViewAfterTextObservable(TextView textView) {
    this.textView = textView;
  }

  @Override public void l8(zt0<? super nu> observer) {
    TextChangeListener listener = new TextChangeListener(textView, observer);
    // The listener is handed to the observer before it is attached to the view.
    observer.c(listener);
    // TextView keeps a list of watchers, so several subscriptions coexist and each removes only
    // its own.
    textView.addTextChangedListener(listener);
  }

  @Override public nu j8() {
    // getEditableText is null when the view's text is not editable.
    return nu.a(textView, textView.getEditableText());
  }

  public static final class TextChangeListener extends ju0 implements TextWatcher {
    public final TextView textViewRef;
    public final zt0<? super nu> observer;

    public TextChangeListener(TextView textView, zt0<? super nu> observer) {
      this.textViewRef = textView;
      this.observer = observer;
    }

    @Override public void a() {
      textViewRef.removeTextChangedListener(this);
    }

    /**
     * Only afterTextChanged emits; this method and onTextChanged do nothing.
     */
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable editable) {
      observer.h(nu.a(textViewRef, editable));
    }
  }
}
