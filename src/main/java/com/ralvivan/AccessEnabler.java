/*
 * Switches off Java access checks for the given reflected member.
 */
package com.ralvivan;

import java.lang.reflect.AccessibleObject;

public final class AccessEnabler extends AccessibilityBase {
  @Override public void makeAccessible(AccessibleObject object) {
    object.setAccessible(true);
  }
}
