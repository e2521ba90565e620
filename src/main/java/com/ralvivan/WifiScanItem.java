/*
 * AutoValue-generated immutable value made by create from an adapter view, an item view, an int
 * and a long, and returned typed as AdapterViewProvider.
 */
package com.ralvivan;

import android.view.View;
import android.widget.AdapterView;

import com.google.auto.value.AutoValue;

@AutoValue
public  abstract class WifiScanItem extends AdapterViewProvider {
    @NonNull
    @Nullable
    public static  AdapterViewProvider create(@NonNull AdapterView<?> adapterView, @NonNull View view, int i, long j) {
        return new AutoValue_WifiScanItem(adapterView, j, i, view);
    }

    public abstract long getPosition();

    public abstract int getChildCount();

    @NonNull
    public abstract View getItemView();

}
