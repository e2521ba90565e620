package com.ralvivan;

import androidx.activity.OnBackPressedDispatcher;

/**
 * A component that has an {@link OnBackPressedDispatcher} for components
 * that can intercept back calls.
 */
public interface OnBackPressedOwner extends ActivityComponent {

    /**
     * Returns the {@link OnBackPressedDispatcher} of this component.
     */
    @NonNull
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
