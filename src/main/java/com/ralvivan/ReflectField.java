/*
 * Wraps one non-null java.lang.reflect.Field and forwards each query to it, adding a List view of
 * its annotations and a modifier-mask test.
 */
package com.ralvivan;

import java.util.Objects;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;

/**
 * 对应于Field类的语义包装
 */
public final class ReflectField {
    public final Field field;

    public ReflectField(Field field) {
        Objects.requireNonNull(field);
        this.field = field;
    }

    /**
     * Does not call setAccessible, so reading a field this code cannot access throws
     * IllegalAccessException; source is ignored for static fields.
     */
    public Object getValue(Object source) throws IllegalAccessException {
        return field.get(source);
    }


    public <T extends Annotation> T getAnnotation(
            Class<T> annotationClass) {
        return field.getAnnotation(annotationClass);
    }

    public Collection<Annotation> getAnnotations() {
        return Arrays.asList(field.getAnnotations());
    }
   


    public Class<?> getType() {
        return field.getType();
    }


    public Type getGenericType() {
        return field.getGenericType();
    }

    public Class<?> getDeclaringClass() {
        return field.getDeclaringClass();
    }

    public String getName() {
        return field.getName();
    }

    public boolean hasModifier(int modifiers) {
        // True if any bit of the mask is set: hasModifier(Modifier.PUBLIC | Modifier.STATIC) is
        // true for a public instance field.
        return (field.getModifiers() & modifiers) != 0;
    }

    public boolean isSynthetic() {
        return field.isSynthetic();
    }


}
