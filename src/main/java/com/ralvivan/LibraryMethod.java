/*
 * Marks methods meant for use only within the library group; source retention keeps it out of
 * compiled classes.
 */
package com.ralvivan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface LibraryMethod {
}
