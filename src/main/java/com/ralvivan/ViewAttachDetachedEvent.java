/*
 * A ViewState that carries one view, which must not be null. equals matches any ViewState with an
 * equal view, so it can equal another ViewState subtype. The hash depends only on the view.
 */
package com.ralvivan;

import android.view.View;

public final class ViewAttachDetachedEvent extends ViewState {

  public final View view;

  public ViewAttachDetachedEvent(View view) {
    if (view == null) {
      throw new NullPointerException("Null view");
    }
    this.view = view;
  }
  @NonNull
  @Override public View view() {
    return view;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ViewState) {
      ViewState that = (ViewState) o;
      return this.view.equals(that.view());
    }
    return false;
  }

  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= view.hashCode();
    return h;
  }

  @Override public String toString() {
    return "ViewAttachDetachedEvent{"
        + "view=" + view
        + "}";
  }
}
