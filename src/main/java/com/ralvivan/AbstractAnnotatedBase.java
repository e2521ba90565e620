/*
 * Abstract base for mutable Kotlin property references; the second constructor passes its bound
 * receiver object to PropertyReference.
 */
package com.ralvivan;

import kotlin.jvm.internal.PropertyReference;
import kotlin.reflect.KMutableProperty;

public abstract class AbstractAnnotatedBase extends PropertyReference implements KMutableProperty {
    public AbstractAnnotatedBase() {
    }

    @SinceVersion(version = "1.1")
    public AbstractAnnotatedBase(Object proxyInstance) {
        super(proxyInstance);
    }
}
