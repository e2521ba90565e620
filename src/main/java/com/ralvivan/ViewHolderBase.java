/*
 * Abstract holder that must supply a non-null View and a non-null ViewGroup.
 */
package com.ralvivan;

import android.view.View;
import android.view.ViewGroup;

public  abstract class ViewHolderBase {
    @NonNull
    public abstract View getView();

    @NonNull
    public abstract ViewGroup getViewGroup();

}
