package com.ralvivan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only marker for annotation types. It lists option names and carries an open flag.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(value = ElementType.ANNOTATION_TYPE)
public @interface Options {
    String[] value() default {};

    boolean open() default false;
}
