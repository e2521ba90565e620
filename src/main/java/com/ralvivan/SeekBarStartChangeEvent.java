/*
 * Marks that the user began dragging a SeekBar; it carries only the view, which getView returns.
 */
package com.ralvivan;

import android.widget.SeekBar;

/**
 * The user started dragging a SeekBar.
 */
public final class SeekBarStartChangeEvent extends SeekBarChangeEvent {

    public final SeekBar view;

    public SeekBarStartChangeEvent(SeekBar view) {
        this.view = view;
    }

    @NonNull
    @Override
    public SeekBar getView() {
        return view;
    }
}
