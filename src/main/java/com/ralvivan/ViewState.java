/*
 * create wraps the view in a new ViewAttachDetachedEvent and returns it as a ViewState.
 */
package com.ralvivan;

import android.view.View;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ViewState extends ViewEvent {
  @NonNull
  @CheckResult
  public static ViewState create(@NonNull View view) {
    return new ViewAttachDetachedEvent(view);
  }
}
