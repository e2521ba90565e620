/*
 * Manages two dialogs tied to one activity: a one-button dialog built in the constructor, whose
 * button finishes the activity, and a two-button prompt that showPrompt builds and
 * showPromptWithType later shows with a message. Every show, hide and dismiss method first checks
 * that the activity is neither destroyed nor finishing, and does nothing otherwise. Both prompt
 * buttons share one click timestamp, so a click on either button too soon after an accepted click
 * is dropped. Dismissing a dialog nulls its field; showTwoButtonDialog rebuilds the one-button
 * dialog, but the prompt can only be rebuilt through showPrompt.
 */
package com.ralvivan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class AlertDialogHelper {
    public PromptDialog promptDialog = null;
    public PromptDialog twoButtonDialog = null;
    public Context context = null;
    public Activity activity = null;
    /**
     * Type passed to the last successful showPromptWithType call; -1 until then, and only stored
     * here.
     */
    public int promptType = -1;
    public static String TAG = "AlertdialogUtilNew";

    /**
     * Time of the last accepted prompt click; with minInterval 1000, clicks at 5000 and 5600 ms
     * give 600 < 1000, so the second is dropped, while a click at 6100 gives 1100 and runs.
     */
    public long lastClickTime = 0;
    public long minInterval = 1000;

    public AlertDialogHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // The one-button dialog exists from construction on.
        buildOkDialog();
    }

    public interface ButtonCallback {
        void onPositive();

        void onNegative();
    }

    /**
     * The dialog's only button is registered as the negative button, and pressing it finishes the
     * activity.
     */
    private void buildOkDialog() {
        PromptDialog.Builder twoButtonDialogBuilder = new PromptDialog.Builder(context);
        twoButtonDialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        twoButtonDialog = twoButtonDialogBuilder.create();
        twoButtonDialog.setCancelable(false);
    }

    /**
     * Builds and stores the prompt without showing it, replacing any earlier promptDialog; the
     * title, message and button texts are fixed here.
     */
    public void showPrompt(String title, String msg, String btnPositiveText,
                           String btnNegtivteText, String btnCancelText,
                           final ButtonCallback callback) {
        final PromptDialog.Builder builder = new PromptDialog.Builder(context);
        builder.setPositiveButton(btnPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ignore clicks that follow the previous one too closely
                if (System.currentTimeMillis() - lastClickTime < minInterval) {
                    Log.e(TAG, "点击太快不产生动作");
                    return;
                }
                // Only accepted clicks move the timestamp, so the interval is measured from the
                // last click that ran a callback.
                lastClickTime = System.currentTimeMillis();
                callback.onPositive();
            }
        });
        builder.setNegativeButton(btnNegtivteText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (System.currentTimeMillis() - lastClickTime < minInterval) {
                            Log.e(TAG, "点击太快不产生动作");
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        callback.onNegative();
                    }
                });
        builder.setTitle(title);
        builder.setMessage(msg);

        promptDialog = builder.create();
        promptDialog.setCancelable(false);
    }

    /**
     * After this, showPromptWithType does nothing until showPrompt builds a new prompt; if the
     * activity is invalid, the dialog and field are left unchanged.
     */
    public void dismissPrompt() {
        Log.i(TAG, "mPrompdlg销毁前");
        if (promptDialog != null && isActivityValid(activity)) {
            promptDialog.dismiss();
            promptDialog = null;
            Log.i(TAG, "mPrompdlg销毁后");
        }

    }

    /**
     * Hiding keeps the instance, so showPromptWithType can show it again.
     */
    public void hidePrompt() {
        Dialog dialog = promptDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (isActivityValid(activity)) {
                    promptDialog.hide();
                }
            }
        }
    }

    /**
     * Works only on an existing prompt: it swaps in the message, records the type and shows it.
     */
    public void showPromptWithType(String msg, int type) {
        if (promptDialog != null && isActivityValid(activity)) {
            Log.i(TAG, "当前界面是有效的，可以进行dialog的显示");
            promptDialog.setMessage(msg);
            promptType = type;
            promptDialog.show();
        }

    }

    /**
     * Dismisses the prompt and hides any showing one-button dialog first, then rebuilds that
     * dialog if dismissTwoButtonDialog had released it, and shows it with the new message.
     */
    public void showTwoButtonDialog(String msg) {
        if (isActivityValid(activity)) {
            dismissPrompt();
            hideTwoButtonDialog();
            if (twoButtonDialog == null) {
                buildOkDialog();
            }
            twoButtonDialog.setMessage(msg);
            twoButtonDialog.show();
        }

    }

    public void dismissTwoButtonDialog() {
        if (this.twoButtonDialog != null && isActivityValid(activity)) {
            this.twoButtonDialog.dismiss();
            twoButtonDialog = null;
            Log.i(TAG, "mTwoButtonDialog");
        }
    }

    public void hideTwoButtonDialog() {
        Dialog dialog = twoButtonDialog;
        if (dialog != null) {
            if (dialog.isShowing() && isActivityValid(activity)) {
                twoButtonDialog.hide();
            }
        }
    }

    /**
     * Valid means neither destroyed nor finishing; when invalid, both flags are logged.
     */
    public static boolean isActivityValid(Activity act) {
        if (!act.isDestroyed() && !act.isFinishing()) {
            return true;
        }
        Log.i("ZKM", "Activity is invalid. isDestoryed-->" + act.isDestroyed() +
                " isFinishing-->" + act.isFinishing());
        return false;
    }

}
