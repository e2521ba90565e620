/*
 * Immutable holder of one non-null MenuItem, with equality and hashing based only on that item.
 */
package com.ralvivan;

import android.view.MenuItem;

public final class MenuItemExpandEvent extends MenuItemProvider {
    public final MenuItem menuItem;

    public MenuItemExpandEvent(MenuItem menuItem) {
        if (menuItem == null) {
            throw new NullPointerException("Null menuItem");
        } else {
            this.menuItem = menuItem;
        }
    }

    @Override
    @NonNull
    public MenuItem getMenuItem() {
        return this.menuItem;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof MenuItemProvider) {
            MenuItemProvider that = (MenuItemProvider) o;
            return this.menuItem.equals(that.getMenuItem());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Starts from 1, multiplies by 1000003 and XORs in the item hash, so an item hash of 0
        // gives 1000003.
        h *= 1000003;
        h ^= this.menuItem.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "MenuItemActionViewExpandEvent{menuItem=" + this.menuItem + "}";
    }
}
