/*
 * An event that holds a ViewGroup and the child view added to it, both exposed through the
 * ViewHolderBase getters.
 */
package com.ralvivan;

import android.view.View;
import android.view.ViewGroup;

/**
 * A child view was added to a ViewGroup.
 */
public final class ChildViewAddedEvent extends ViewHolderBase {

    public final ViewGroup viewGroup;
    public final View view;

    public ChildViewAddedEvent(ViewGroup viewGroup, View view) {
        this.viewGroup = viewGroup;
        this.view = view;
    }

    /**
     * Only wraps the constructor. The parameter named child ends up in the view field, so getView
     * returns the added child and not the parent.
     */
    @NonNull
    @CheckResult
    public static ChildViewAddedEvent create(@NonNull ViewGroup viewGroup, @NonNull View child) {
        return new ChildViewAddedEvent(viewGroup, child);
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
