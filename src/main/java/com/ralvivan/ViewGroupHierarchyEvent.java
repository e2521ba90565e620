/*
 * AutoValue value type pairing a ViewGroup with a View; create returns the generated
 * AutoViewGroupHierarchyEvent implementation.
 */
package com.ralvivan;

import android.view.View;
import android.view.ViewGroup;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ViewGroupHierarchyEvent extends ViewHolderBase {

    @NonNull
    @CheckResult
    public static ViewGroupHierarchyEvent create(@NonNull ViewGroup viewGroup, @NonNull View view) {
        return new AutoViewGroupHierarchyEvent(viewGroup, view);
    }
}
