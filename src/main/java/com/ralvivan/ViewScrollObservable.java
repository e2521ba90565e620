/*
 * Emits a ScrollEvent for each scroll change of one view, through setOnScrollChangeListener. Each
 * subscription installs its own listener. The listener forwards scroll positions until disposed
 * and clears the view's listener on dispose.
 */
package com.ralvivan;

import android.view.View;

import androidx.annotation.RequiresApi;

/**
 * setOnScrollChangeListener is available only from API level 23.
 */
@RequiresApi(23)
public final class ViewScrollObservable extends Observable<ScrollEvent> {
  public final View view;

  public ViewScrollObservable(View view) {
    this.view = view;
  }

  @Override
  public void subscribeActual(EventObserver<? super ScrollEvent> observer) {
    // A subscription made off the main thread returns here without installing a listener.
    if (!MainThreadPreconditions.checkMainThread(observer)) {
      return;
    }

    ScrollListener listener = new ScrollListener(view, observer);
    // onSubscribe comes before registration, so the observer holds the disposable before any event
    // can arrive.
    observer.onSubscribe(listener);
    view.setOnScrollChangeListener(listener);
  }

  public static final class ScrollListener extends MainThreadDisposable
      implements View.OnScrollChangeListener {

    public final View view;
    public final EventObserver<? super ScrollEvent> observer;

    public ScrollListener(View view, EventObserver<? super ScrollEvent> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      if (!isDisposed()) {
        observer.onNext(ScrollEvent.create(v, scrollX, scrollY, oldScrollX, oldScrollY));
      }
    }

    @Override
    public void onDispose() {
      // Clearing the view's listener stops further scroll callbacks once disposed.
      view.setOnScrollChangeListener(null);
    }
  }
}
