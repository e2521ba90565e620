/*
 * Runtime-retained marker for constructors, methods and types naming the scheduler they use. value
 * holds one of the identifier constants below or another string, and can be read by reflection.
 */
package com.ralvivan;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SchedulerSupport {
    String CUSTOM = "custom";
    String COMPUTATION = "io.reactivex:computation";
    String IO = "io.reactivex:io";
    String NEW_THREAD = "io.reactivex:new-thread";
    String NONE = "none";
    String SINGLE = "io.reactivex:single";
    String TRAMPOLINE = "io.reactivex:trampoline";

    String value();
}
