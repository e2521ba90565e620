/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralvivan;

public final class EmptyPlaceholder {
}
