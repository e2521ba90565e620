/*
 * Sorts the given list in place with the stored comparator and returns that same list, not a copy.
 */
package com.ralvivan;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ListSorter<T> implements Function<List<T>, List<T>> {

    public final Comparator<? super T> comparator;

    public ListSorter(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public List<T> apply(List<T> ts) throws Exception {
        Collections.sort(ts, comparator);
        return ts;
    }
}
