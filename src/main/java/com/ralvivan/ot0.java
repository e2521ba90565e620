package com.ralvivan;

/**
 * Wraps a downstream observer into an observer that accepts upstream items.
 */
public interface ot0<Downstream, Upstream> {

  /**
   * a returns the observer that upstream feeds and may throw any Exception.
   */
  @NonNull2
  EventObserver<? super Upstream> a(@NonNull2 EventObserver<? super Downstream> observer) throws Exception;
}
