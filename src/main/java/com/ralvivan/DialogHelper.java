package com.ralvivan;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 等待对话框：一次只显示一个，文字可换。
 */
public class DialogHelper {
    public static PromptDialog dialog;
    public static Context owner;

    public interface DialogCallback {
        void onDismiss();
    }

    /**
     * Reuses the dialog while it belongs to the same context; the message is replaced.
     */
    public static void show(Context context, String message, final DialogCallback callback) {
        if (dialog == null || owner != context) {
            reset();
            dialog = new PromptDialog.Builder(context).setCancelable(false).setMessage(message).create();
            owner = context;
        }
        dialog.setMessage(message);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
    }

    public static void hide(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Drops the current dialog, so the next show builds a new one.
     */
    public static void reset() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
