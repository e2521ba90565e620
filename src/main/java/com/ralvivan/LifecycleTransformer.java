package com.ralvivan;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Cuts each kind of upstream off using the wrapped observable; equality and hash follow that
 * observable.
 */
@ParametersAreNonnullByDefault
public final class LifecycleTransformer<T>
    implements yt0<T, T>,
    ValueTransformer<T, T>,
    EventTransformer<T, T>,
    Transformer3<T, T>,
    at0 {

  public final st0<?> observable;

  public LifecycleTransformer(st0<?> observable) {
    qs0.a(observable, "observable == null");
    this.observable = observable;
  }

  @Override
  public hu0<T> apply(Flow<T> upstream) {
    return upstream.takeUntil(observable.l2());
  }

  @Override
  public ad2<T> apply(ct0<T> upstream) {
    return upstream.S6(observable.X6(ss0.LATEST));
  }

  @Override public EventConsumer c(ts0 upstream) {
    return ts0.i(upstream, observable.y2(xr0.c));
  }

  @Override public ObservableSource2<T> apply(jt0<T> upstream) {
    return upstream.x1(observable.k2());
  }

  @Override
  public ObservableSource4<T> e(st0<T> upstream) {
    return upstream.n6(observable);
  }

  /**
   * Two transformers are equal when they wrap equal observables.
   */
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
