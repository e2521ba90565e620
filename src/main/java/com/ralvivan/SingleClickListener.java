/*
 * Ignores further clicks until the posted runnable runs on the view's queue. enabled is static, so
 * one click blocks every SingleClickListener, and it is cleared before onSingleClick runs.
 */
package com.ralvivan;

import android.view.View;

public abstract class SingleClickListener implements android.view.View.OnClickListener {
    public static boolean enabled = true;
    public static final Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            v.post(enableRunnable);
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
