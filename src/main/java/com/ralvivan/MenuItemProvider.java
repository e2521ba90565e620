package com.ralvivan;

import android.view.MenuItem;

/**
 * Subclasses return the MenuItem this provider stands for.
 */
public abstract class MenuItemProvider {
    @n0
    public abstract MenuItem getMenuItem();
}
