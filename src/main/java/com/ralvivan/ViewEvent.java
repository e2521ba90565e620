package com.ralvivan;

import android.view.View;

/**
 * An event that happened on a view.
 */
public abstract class ViewEvent {

    @NonNull
    public abstract View view();
}
