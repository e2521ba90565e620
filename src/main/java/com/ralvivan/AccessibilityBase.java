package com.ralvivan;

import java.lang.reflect.AccessibleObject;

/**
 * Makes a field, method or constructor usable through reflection.
 */
public abstract class AccessibilityBase {

    public abstract void makeAccessible(AccessibleObject object);
}
