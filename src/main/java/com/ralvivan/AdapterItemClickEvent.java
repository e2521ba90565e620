/*
 * Immutable value holding one adapter-view item click: the parent adapter view, the clicked child
 * view, its position and its row id. The accessors are abstract, and create returns an
 * AutoValueAdapterItemClickEvent built from the four values.
 */
package com.ralvivan;

import android.view.View;
import android.widget.AdapterView;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AdapterItemClickEvent {
    public static @NonNull @CheckResult
    AdapterItemClickEvent create(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        final AdapterItemClickEvent ret = new
                AutoValueAdapterItemClickEvent(parent, view, position, id);
        return ret;
    }

    abstract public @NonNull AdapterView<?> getParent();

    abstract public @NonNull View getView();

    abstract public int getPosition();

    abstract public long getId();
}
