/*
 * Single-instance enum whose use is restricted to its library group.
 */
package com.ralvivan;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public  enum  LibraryGroupHolder {
    INSTANCE;

}
