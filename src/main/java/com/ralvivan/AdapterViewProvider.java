/*
 * Abstract source of an AdapterView; implementations must return a non-null view.
 */
package com.ralvivan;

import android.widget.AdapterView;

public abstract class AdapterViewProvider {

    @NonNull
    public abstract AdapterView<?> adapterView();
}
