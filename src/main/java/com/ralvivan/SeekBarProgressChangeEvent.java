package com.ralvivan;

import android.widget.SeekBar;

/**
 * The progress of a SeekBar moved, by the user or by code.
 */
public final class SeekBarProgressChangeEvent extends SeekBarChangeEvent {

    public final SeekBar view;
    public final int progress;
    public final boolean fromUser;

    public SeekBarProgressChangeEvent(SeekBar view, int progress, boolean fromUser) {
        this.view = view;
        this.progress = progress;
        this.fromUser = fromUser;
    }

    @NonNull
    @Override
    public SeekBar getView() {
        return view;
    }
}
