/*
 * Supplies an ObservableSource2 of T on request.
 */
package com.ralvivan;

public interface SourceSupplier<T> {

    ObservableSource2<T> source();
}
