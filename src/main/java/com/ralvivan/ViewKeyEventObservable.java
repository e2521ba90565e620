/*
 * Forwards a view's key events that pass a filter predicate to the observer, with one listener per
 * subscription, after the main-thread check. The listener returns true, marking the event as
 * handled, only when the filter accepts it; rejected events return false and can reach other
 * handlers. If the filter throws, the error goes to the observer, and the listener disposes
 * itself, which removes it from the view.
 */
package com.ralvivan;

import android.view.KeyEvent;
import android.view.View;

public final class ViewKeyEventObservable extends Observable<KeyEvent> {
  public final View view;
  public final ThrowingPredicate<? super KeyEvent> filter;

  public ViewKeyEventObservable(View view, ThrowingPredicate<? super KeyEvent> filter) {
    this.view = view;
    this.filter = filter;
  }

  @Override public void subscribeActual(EventObserver<? super KeyEvent> observer) {
    if (!MainThreadPreconditions.checkMainThread(observer)) {
      return;
    }
    KeyListener listener = new KeyListener(view, filter, observer);
    observer.onSubscribe(listener);
    view.setOnKeyListener(listener);
  }

  public static final class KeyListener extends MainThreadDisposable implements View.OnKeyListener {
    public final View view;
    public final ThrowingPredicate<? super KeyEvent> filter;
    public final EventObserver<? super KeyEvent> observer;

    public KeyListener(View view, ThrowingPredicate<? super KeyEvent> filter,
        EventObserver<? super KeyEvent> observer) {
      this.view = view;
      this.filter = filter;
      this.observer = observer;
    }

    @Override public void onDispose() {
      view.setOnKeyListener(null);
    }

    @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (!isDisposed()) {
        try {
          if (filter.test(event)) {
            observer.onNext(event);
            return true;
          }
        } catch (Exception e) {
          observer.onError(e);
          dispose();
        }
      }
      return false;
    }
  }
}
