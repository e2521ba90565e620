/*
 * Declares an annotation with no members and, lacking @Retention, class-file retention.
 */
package com.ralvivan;

public @interface ScopeAnnotation2 {
}
