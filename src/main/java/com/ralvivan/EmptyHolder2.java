/*
 * An empty final class with no fields, methods or declared constructors.
 */
package com.ralvivan;

public final class EmptyHolder2 {
}
