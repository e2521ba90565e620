/*
 * Six named layout modes with no fields, values or behaviour.
 */
package com.ralvivan;

public enum LayoutMode {
    PASS_THROUGH,

    FULL,

    SPECIAL,
    UNBOUNDED_IN,
    ERROR,
    NONE,
}
