/*
 * An immutable record of one scroll of a view, holding the new position and the previous one.
 */
package com.ralvivan;

import android.view.View;

/**
 * A view scrolled from (oldScrollX, oldScrollY) to (scrollX, scrollY).
 */
public final class ScrollEvent {

    public final View view;
    public final int scrollX;
    public final int scrollY;
    public final int oldScrollX;
    public final int oldScrollY;

    public ScrollEvent(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.view = view;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.oldScrollX = oldScrollX;
        this.oldScrollY = oldScrollY;
    }

    /**
     * Does the same as the constructor; no argument is checked, so a null view is stored as it is.
     */
    @NonNull
    @CheckResult
    public static ScrollEvent create(@NonNull View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        return new ScrollEvent(view, scrollX, scrollY, oldScrollX, oldScrollY);
    }
}
