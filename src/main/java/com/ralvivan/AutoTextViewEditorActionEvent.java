/*
 * Immutable record of one editor action: the TextView, the action ID and an optional KeyEvent,
 * read back through TextViewEditorActionEvent's accessors.
 */
package com.ralvivan;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The value class of TextViewEditorActionEvent: an editor action on a TextView.
 */
final class AutoTextViewEditorActionEvent extends TextViewEditorActionEvent {

    private final TextView textView;
    private final int actionId;
    private final KeyEvent keyEvent;

    AutoTextViewEditorActionEvent(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the text view is required; a null keyEvent is kept, as its @Nullable accessor
        // allows.
        if (textView == null) {
            throw new NullPointerException("Null textView");
        }
        this.textView = textView;
        this.actionId = actionId;
        this.keyEvent = keyEvent;
    }

    @NonNull
    @Override
    public TextView textView() {
        return textView;
    }

    @Override
    public int actionId() {
        return actionId;
    }

    @Nullable
    @Override
    public KeyEvent keyEvent() {
        return keyEvent;
    }
}
