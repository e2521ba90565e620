/*
 * Pairs a view with its editable and is built through create. Both fields are final, but editable
 * may be null as create allows, so readers must check it.
 */
package com.ralvivan;

import android.text.Editable;
import android.widget.TextView;

/**
 * The text of a TextView after a change.
 */
public final class TextViewAfterTextChangeEvent {

    public final TextView view;
    public final Editable editable;

    public TextViewAfterTextChangeEvent(TextView view, Editable editable) {
        this.view = view;
        this.editable = editable;
    }

    @NonNull
    @CheckResult
    public static TextViewAfterTextChangeEvent create(@NonNull TextView view, @Nullable Editable editable) {
        return new TextViewAfterTextChangeEvent(view, editable);
    }
}
