package com.ralvivan;

import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract accessors for a holder's root view and its view group.
 */
public  abstract class ViewHolderBase {
    @n0
    public abstract View getView();

    @n0
    public abstract ViewGroup getViewGroup();

}
