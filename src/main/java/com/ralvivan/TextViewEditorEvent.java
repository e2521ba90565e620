/*
 * Immutable value type for a text-change callback, whose equals, hashCode and toString AutoValue
 * generates.
 */
package com.ralvivan;

import android.widget.TextView;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class TextViewEditorEvent {

    /**
     * 创建事件（视图、文本及三个位置参数）
     */
    @NotNullable
    @CheckResult
    public static TextViewEditorEvent create(@NotNullable TextView view, @NotNullable CharSequence editable, int start, int before, int count) {
        // The generated constructor takes start, before, count, editable and view in that order,
        // not in the parameter order of create.
        return new AutoValue_TextViewEditorEvent(start, before, count, editable, view);
    }

    public abstract int start();

    public abstract int before();

    public abstract int count();

    @NotNullable
    public abstract CharSequence editable();

    @NotNullable
    public abstract TextView view();

}
