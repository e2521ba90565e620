/*
 * Two-way lookup between the nine primitive classes, void included, and their wrapper classes. The
 * maps are filled once in the static initializer and exposed as unmodifiable views. wrap and
 * unwrap convert a class in either direction and return any other class unchanged.
 */
package com.ralvivan;

import java.util.Objects;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Primitives {
  public Primitives() {
    // Always throws, so no instance can be created, even though the constructor is public.
    throw new UnsupportedOperationException();
  }

  public static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER;

  public static final Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE;

  static {
    // A capacity of 16 holds the nine entries without rehashing.
    Map<Class<?>, Class<?>> primitiveToWrapper = new HashMap<Class<?>, Class<?>>(16);
    Map<Class<?>, Class<?>> wrapperToPrimitive = new HashMap<Class<?>, Class<?>>(16);
    add(primitiveToWrapper, wrapperToPrimitive, boolean.class, Boolean.class);
    add(primitiveToWrapper, wrapperToPrimitive, byte.class, Byte.class);
    add(primitiveToWrapper, wrapperToPrimitive, char.class, Character.class);
    add(primitiveToWrapper, wrapperToPrimitive, double.class, Double.class);
    add(primitiveToWrapper, wrapperToPrimitive, float.class, Float.class);
    add(primitiveToWrapper, wrapperToPrimitive, int.class, Integer.class);
    add(primitiveToWrapper, wrapperToPrimitive, long.class, Long.class);
    add(primitiveToWrapper, wrapperToPrimitive, short.class, Short.class);
    add(primitiveToWrapper, wrapperToPrimitive, void.class, Void.class);

    PRIMITIVE_TO_WRAPPER = Collections.unmodifiableMap(primitiveToWrapper);
    WRAPPER_TO_PRIMITIVE = Collections.unmodifiableMap(wrapperToPrimitive);
  }

  /**
   * Writes both directions at once, so each map stays the exact inverse of the other.
   */
  public static void add(Map<Class<?>, Class<?>> forward,
                           Map<Class<?>, Class<?>> backward,
                           Class<?> key, Class<?> value) {
    forward.put(key, value);
    backward.put(value, key);
  }

  @SuppressWarnings("unchecked")
  public static <T> Class<T> wrap(Class<T> type) {
    // int.class gives Integer.class. A class that is not primitive, such as String.class, has no
    // entry and is returned as is. A null argument throws NullPointerException.
    Class<T> wrapped = (Class) PRIMITIVE_TO_WRAPPER.get(Objects.requireNonNull(type));
    return (wrapped == null) ? type : wrapped;
  }

  @SuppressWarnings("unchecked")
  public static <T> Class<T> unwrap(Class<T> type) {
    // Integer.class gives int.class and Void.class gives void.class. Any class that is not a
    // wrapper is returned unchanged.
    Class<T> unwrapped = (Class) WRAPPER_TO_PRIMITIVE.get(Objects.requireNonNull(type));
    return (unwrapped == null) ? type : unwrapped;
  }


  public static boolean isPrimitive(Type type) {
    // Unlike isWrapper there is no null check, so null just returns false. A Type that is not a
    // Class is never a key and also gives false.
    return PRIMITIVE_TO_WRAPPER.containsKey(type);
  }

  public static boolean isWrapper(Type type) {
    return WRAPPER_TO_PRIMITIVE.containsKey(Objects.requireNonNull(type));
  }
}
