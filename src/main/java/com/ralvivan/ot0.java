package com.ralvivan;

/**
 * Wraps a downstream observer into an observer that accepts upstream items.
 */
public interface ot0<Downstream, Upstream> {

  /**
   * a returns the observer that upstream feeds and may throw any Exception.
   */
  @tu0
  mt0<? super Upstream> a(@tu0 mt0<? super Downstream> observer) throws Exception;
}
