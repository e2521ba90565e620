/*
 * Exposes a static factory that wraps an AdapterView in an AdapterSelectionObservable, typed as a
 * BaseObservable of Integer.
 */
package com.ralvivan;

import android.widget.AdapterView;

import com.google.auto.value.AutoValue;

/**
 * 选择事件
 */
@AutoValue
public abstract class SelectionEvent extends AdapterViewProvider {
    @NonNull
    @CheckResult
    public static BaseObservable<Integer> selectionEvents(@NonNull AdapterView<?> view) {
        return new AdapterSelectionObservable(view);
    }
}
