/*
 * Runtime-retained annotation on fields or types carrying one double; value has no default, so
 * every use must supply it.
 */
package com.ralvivan;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 双精度浮点型值
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public  @interface DoubleValue {
    double value() ;
}
