/*
 * Emits the same shared LibraryGroupHolder.INSTANCE object downstream each time the view's tree
 * reports a global layout, until the subscription is disposed.
 */
package com.ralvivan;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewGlobalLayoutObservable extends Observable<Object> {
  public final View view;

  public ViewGlobalLayoutObservable(View view) {
    this.view = view;
  }

  @Override public void subscribeActual(EventObserver<? super Object> observer) {
    // Off the main thread the subscription ends here and no listener is registered.
    if (!MainThreadPreconditions.checkMainThread(observer)) {
      return;
    }
    GlobalLayoutListener listener = new GlobalLayoutListener(view, observer);
    observer.onSubscribe(listener);
    view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
  }

  public static final class GlobalLayoutListener extends MainThreadDisposable
      implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final EventObserver<? super Object> observer;

    public GlobalLayoutListener(View view, EventObserver<? super Object> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override public void onGlobalLayout() {
      // Layout callbacks that arrive after disposal emit nothing.
      if (!isDisposed()) {
        observer.onNext(LibraryGroupHolder.INSTANCE);
      }
    }

    @Override public void onDispose() {
      // Removes this listener from the view's current ViewTreeObserver.
      view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  }
}
