package com.ralvivan;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.auto.value.AutoValue;

/**
 * An editor action event for a text view.
 */
@AutoValue
public abstract class TextViewEditorActionEvent {

    /**
     * Create a new editor action event.
     *
     * @param view The text view the event comes from
     * @param actionId The action identifier
     * @param keyEvent The key event, may be null
     */
    @NonNull
    @CheckResult
    public static TextViewEditorActionEvent create(@NonNull TextView view, int actionId,
                                                   @Nullable KeyEvent keyEvent) {
        return new AutoTextViewEditorActionEvent(view, actionId, keyEvent);
    }

    /**
     * The text view the event comes from
     */
    @NonNull
    public abstract TextView textView();

    /**
     * The action identifier.
     */
    public abstract int actionId();

    /**
     * The key event, may be null.
     */
    @Nullable
    public abstract KeyEvent keyEvent();
}
