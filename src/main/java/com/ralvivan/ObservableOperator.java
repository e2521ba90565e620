package com.ralvivan;

/**
 * Wraps a downstream observer into an observer that accepts upstream items.
 */
public interface ObservableOperator<Downstream, Upstream> {

  /**
   * apply returns the observer that upstream feeds and may throw any Exception.
   */
  @NonNull2
  EventObserver<? super Upstream> apply(@NonNull2 EventObserver<? super Downstream> observer) throws Exception;
}
