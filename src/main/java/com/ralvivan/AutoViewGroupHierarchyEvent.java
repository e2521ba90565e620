/*
 * Immutable pair of a ViewGroup and one child View, returned through ViewGroupHierarchyEvent's
 * accessors.
 */
package com.ralvivan;

import android.view.View;
import android.view.ViewGroup;

/**
 * The value class of ViewGroupHierarchyEvent: a child view was removed from a ViewGroup.
 */
final class AutoViewGroupHierarchyEvent extends ViewGroupHierarchyEvent {

    private final ViewGroup viewGroup;
    private final View view;

    AutoViewGroupHierarchyEvent(ViewGroup viewGroup, View view) {
        // Either null throws a NullPointerException naming it, so no event exists with a missing
        // part.
        if (viewGroup == null) {
            throw new NullPointerException("Null viewGroup");
        }
        this.viewGroup = viewGroup;
        if (view == null) {
            throw new NullPointerException("Null view");
        }
        this.view = view;
    }

    @NonNull
    @Override
    public View getView() {
        return view;
    }

    @NonNull
    @Override
    public ViewGroup getViewGroup() {
        return viewGroup;
    }
}
