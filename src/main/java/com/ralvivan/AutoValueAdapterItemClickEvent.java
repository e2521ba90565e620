/*
 * Immutable record of one click on an AdapterView item, holding the parent, the clicked view, its
 * position and row ID for AdapterItemClickEvent's accessors.
 */
package com.ralvivan;

import android.view.View;
import android.widget.AdapterView;

/**
 * The value class of AdapterItemClickEvent: a click on an item of an AdapterView.
 */
final class AutoValueAdapterItemClickEvent extends AdapterItemClickEvent {

    private final AdapterView<?> parent;
    private final View view;
    private final int position;
    private final long id;

    AutoValueAdapterItemClickEvent(AdapterView<?> parent, View view, int position, long id) {
        // Parent and view are required and fail fast with a named NullPointerException; position
        // and id are stored without any range check.
        if (parent == null) {
            throw new NullPointerException("Null parent");
        }
        this.parent = parent;
        if (view == null) {
            throw new NullPointerException("Null view");
        }
        this.view = view;
        this.position = position;
        this.id = id;
    }

    @NonNull
    @Override
    public AdapterView<?> getParent() {
        return parent;
    }

    @NonNull
    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public long getId() {
        return id;
    }
}
