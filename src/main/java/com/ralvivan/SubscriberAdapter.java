/*
 * Bridges a CallbackObserver source to a Subscriber: the Subscriber receives this adapter as its
 * Subscription, error and completion pass straight through, and cancel disposes the upstream
 * Disposable.
 */
package com.ralvivan;

/**
 * Adapts CallbackObserver signals to a Subscriber.
 */
public final class SubscriberAdapter<T> implements CallbackObserver, Subscription {

  public final Subscriber<? super T> downstream;

  public Disposable upstream;

  public SubscriberAdapter(Subscriber<? super T> downstream) {
    this.downstream = downstream;
  }

  @Override
  public void onSubscribe(Disposable upstream) {
    if (DisposableHelper.validate(this.upstream, upstream)) {
      this.upstream = upstream;
      downstream.onSubscribe(this);
    }
  }

  @Override
  public void onError(Throwable e) {

    downstream.onError(e);
  }

  @Override
  public void onComplete() {

    downstream.onComplete();
  }

  @Override
  public void request(long n) {
    // ignored, no backpressure
  }

  @Override
  public void cancel() {
      upstream.dispose();
  }

}
