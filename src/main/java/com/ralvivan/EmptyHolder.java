/*
 * A HolderBase subclass that adds no fields or behavior of its own.
 */
package com.ralvivan;

public final class EmptyHolder
        extends
        HolderBase {

    public EmptyHolder() {
    }


}
