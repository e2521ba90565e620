/*
 * Immutable value for one rating change on a RatingBar: the view, the new rating, and whether the
 * user made the change. equals accepts any RatingBarChangeEventBase and compares it through its
 * getters. hashCode mixes the same three fields.
 */
package com.ralvivan;

import android.widget.RatingBar;

public final class RatingBarChangeEvent extends RatingBarChangeEventBase {
  public final RatingBar view;
  public final float rating;
  public final boolean fromUser;

  public RatingBarChangeEvent(
      RatingBar view,
      float rating,
      boolean fromUser) {
    // equals and hashCode dereference view, so a null view is rejected up front.
    if (view == null) {
      throw new NullPointerException("Null view");
    }
    this.view = view;
    this.rating = rating;
    this.fromUser = fromUser;
  }

  @Override public boolean isFromUser() {
    return fromUser;
  }

  @Override public float getRating() {
    return rating;
  }

  @NonNull
  @Override public RatingBar getView() {
    return view;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RatingBarChangeEventBase) {
      RatingBarChangeEventBase that = (RatingBarChangeEventBase) o;
      // Comparing with floatToIntBits makes NaN equal to itself and keeps 0.0 and -0.0 apart,
      // which matches hashCode.
      return (this.view.equals(that.getView()))
          && (Float.floatToIntBits(this.rating) == Float.floatToIntBits(that.getRating()))
          && (this.fromUser == that.isFromUser());
    }
    return false;
  }

  @Override public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing; 1231 and 1237 are the
    // values Boolean.hashCode gives for true and false.
    int h = 1;
    h *= 1000003;
    h ^= view.hashCode();
    h *= 1000003;
    h ^= Float.floatToIntBits(this.rating);
    h *= 1000003;
    h ^= fromUser ? 1231 : 1237;
    return h;
  }

  @Override public String toString() {
    return "RatingBarChangeEvent{"
        + "view=" + view + ", "
        + "rating=" + rating + ", "
        + "fromUser=" + fromUser
        + "}";
  }
}
