/*
 * Api that reports whether something is enabled and whether it is visible.
 */
package com.ralvivan;

public interface ToggleState extends Api {
    boolean isEnabled();

    boolean isVisible();
}
