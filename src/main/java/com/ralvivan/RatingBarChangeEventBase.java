package com.ralvivan;

import android.widget.RatingBar;

/**
 * The rating of a RatingBar changed.
 */
public abstract class RatingBarChangeEventBase {

    @NonNull
    public abstract RatingBar getView();

    public abstract float getRating();

    public abstract boolean isFromUser();
}
