package com.ralvivan;

import android.view.View;
import android.widget.AdapterView;

import com.google.auto.value.AutoValue;

@AutoValue
public  abstract class WifiScanItem extends AdapterViewProvider {
    @n0
    @p
    public static  AdapterViewProvider create(@n0 AdapterView<?> adapterView, @n0 View view, int i, long j) {
        return new AutoValue_WifiScanItem(adapterView, view, i, j);
    }

    public abstract long getPosition();

    public abstract int getChildCount();

    @n0
    public abstract View getItemView();

}
