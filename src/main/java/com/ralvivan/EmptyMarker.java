/*
 * Declares an empty final class with no state or behavior.
 */
package com.ralvivan;

public final class EmptyMarker {
}
