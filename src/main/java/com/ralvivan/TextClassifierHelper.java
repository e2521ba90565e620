/*
 * Holds a TextView and an optional TextClassifier override. getTextClassifier returns the override
 * when one is set; otherwise it asks the view context's TextClassificationManager and falls back
 * to TextClassifier.NO_OP when that service is missing.
 */
package com.ralvivan;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

public final class TextClassifierHelper {
    @NonNull
    public TextView textView;
    @Nullable
    public TextClassifier textClassifier;

    public TextClassifierHelper( @NonNull TextView textView) {

        this.textView = Preconditions.checkNotNull(textView, "textView");
    }

    @RequiresApi(api = 26)
    @NonNull
    public TextClassifier getTextClassifier() {
        // The looked-up classifier is not stored, so every call without an override queries the
        // system service again. Passing null to setTextClassifier brings the lookup back.
        TextClassifier textClassifier = this.textClassifier;
        if (this.textClassifier == null) {
            TextClassificationManager systemService = this.textView.getContext().getSystemService(TextClassificationManager.class);
            if (systemService != null) {
                textClassifier = systemService.getTextClassifier();
            } else {
                textClassifier = TextClassifier.NO_OP;
            }
        }
        return textClassifier;
    }

    @RequiresApi(api = 26)
    public void setTextClassifier(@Nullable TextClassifier textClassifier) {
        this.textClassifier = textClassifier;
    }
}
