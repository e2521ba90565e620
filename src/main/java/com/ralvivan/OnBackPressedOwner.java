package com.ralvivan;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

/**
 * A component that has an {@link OnBackPressedDispatcher} for components
 * that can intercept back calls.
 */
public interface OnBackPressedOwner extends LifecycleOwner {

    /**
     * Returns the {@link OnBackPressedDispatcher} of this component.
     */
    @NonNull
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
