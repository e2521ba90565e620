/*
 * Applies one lifecycle signal to several stream types, cutting each upstream short once the held
 * observable signals. Each apply passes the upstream to takeUntil, or wraps it in
 * ObservableTakeUntil for Completable, with the observable adapted to that type. The adaptations
 * are its first element, firstOrError, a flowable with LATEST backpressure, or a completable
 * through Functions.CANCEL_COMPLETABLE. Two transformers are equal when they wrap equal
 * observables.
 */
package com.ralvivan;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class LifecycleTransformer<T>
    implements ObservableTransformer<T, T>,
    ValueTransformer<T, T>,
    EventTransformer<T, T>,
    Transformer3<T, T>,
    CompletableTransformer {

  public final Observable<?> observable;

  public LifecycleTransformer(Observable<?> observable) {
    // A null observable is rejected here, so no apply method, equals or hashCode ever dereferences
    // null.
    Preconditions.checkNotNull(observable, "observable == null");
    this.observable = observable;
  }

  @Override
  public MaybeSource<T> apply(Flow<T> upstream) {
    return upstream.takeUntil(observable.firstOrError());
  }

  @Override
  public Publisher<T> apply(Flowable<T> upstream) {
    return upstream.takeUntil(observable.toFlowable(BackpressureStrategy.LATEST));
  }

  @Override public EventConsumer apply(Completable upstream) {
    return new ObservableTakeUntil(upstream, observable.flatMapCompletable(Functions.CANCEL_COMPLETABLE));
  }

  @Override public ObservableSource2<T> apply(Maybe<T> upstream) {
    return upstream.takeUntil(observable.firstElement());
  }

  @Override
  public ObservableSource4<T> apply(Observable<T> upstream) {
    return upstream.takeUntil(observable);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LifecycleTransformer<?> that = (LifecycleTransformer<?>) o;
    return observable.equals(that.observable);
  }

  @Override public int hashCode() {
    return observable.hashCode();
  }

  @Override public String toString() {
    return "LifecycleTransformer{"
        + "observable="
        + observable
        + '}';
  }
}
