package com.ralvivan;

import android.widget.SeekBar;

/**
 * A change of a SeekBar: its progress moved, or the user started or stopped dragging.
 */
public abstract class SeekBarChangeEvent {

    @NonNull
    public abstract SeekBar getView();
}
