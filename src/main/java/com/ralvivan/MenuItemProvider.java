/*
 * Abstract source whose subclasses must supply a non-null Android MenuItem.
 */
package com.ralvivan;

import android.view.MenuItem;

public abstract class MenuItemProvider {
    @NonNull
    public abstract MenuItem getMenuItem();
}
