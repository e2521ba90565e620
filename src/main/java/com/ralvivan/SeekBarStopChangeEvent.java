/*
 * Value object wrapping a non-null SeekBar; equality and hash depend only on that view.
 */
package com.ralvivan;

import android.widget.SeekBar;

public final class SeekBarStopChangeEvent extends SeekBarChangeEvent {
  public final SeekBar view;

  public SeekBarStopChangeEvent(SeekBar view) {
    if (view == null) {
      throw new NullPointerException("Null view");
    }
    this.view = view;
  }

  @NonNull @Override public SeekBar getView() {
    return view;
  }

  /**
   * Matches only SeekBarStopChangeEvents with an equal view.
   */
  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SeekBarStopChangeEvent) {
      // The cast to the base type only reads getView; the instanceof check already limits matches
      // to this class.
      SeekBarChangeEvent that = (SeekBarChangeEvent) o;
      return this.view.equals(that.getView());
    }
    return false;
  }

  @Override public int hashCode() {
    int h = 1;
    // Same as h = 1000003 ^ view.hashCode(), so equal views give equal hashes.
    h *= 1000003;
    h ^= this.view.hashCode();
    return h;
  }

  @Override public String toString() {
    return "SeekBarStopChangeEvent{"
        + "view=" + view
        + "}";
  }
}
