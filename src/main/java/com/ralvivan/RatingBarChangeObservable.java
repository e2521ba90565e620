/*
 * Bridges RatingBar callbacks to an EventObserver: subscribing builds a Listener, sets it as the
 * bar's rating listener and passes it to the observer as its disposable; disposing clears the
 * bar's listener. The bar holds only one such listener, so a later subscription replaces an
 * earlier one.
 */
package com.ralvivan;

import android.widget.RatingBar;

/**
 * Emits the bar's rating on each change; getInitialValue supplies the current rating.
 */
public final class RatingBarChangeObservable extends BaseObservable<Float> {
  public final RatingBar ratingBar;

  public RatingBarChangeObservable(RatingBar ratingBar) {
    this.ratingBar = ratingBar;
  }

  @Override public void subscribeListener(EventObserver<? super Float> observer) {
    // When MainThreadPreconditions.checkMainThread rejects the observer, nothing is registered.
    if (!MainThreadPreconditions.checkMainThread(observer)) {
      return;
    }

    Listener listener = new Listener(ratingBar, observer);
    ratingBar.setOnRatingBarChangeListener(listener);
    observer.onSubscribe(listener);
  }

  @Override public Float getInitialValue() {
    return ratingBar.getRating();
  }

  public static final class Listener extends MainThreadDisposable implements RatingBar
      .OnRatingBarChangeListener {
    public final RatingBar ratingBarRef;
    public final EventObserver<? super Float> observer;

    public Listener(RatingBar ratingBar, EventObserver<? super Float> observer) {
      this.ratingBarRef = ratingBar;
      this.observer = observer;
    }

    @Override public void onDispose() {
      ratingBarRef.setOnRatingBarChangeListener(null);
    }

    @Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
      // Emits user and programmatic changes alike, since fromUser is ignored; nothing is emitted
      // once the listener is disposed.
      if (!isDisposed()) {
        observer.onNext(rating);
      }
    }
  }
}
