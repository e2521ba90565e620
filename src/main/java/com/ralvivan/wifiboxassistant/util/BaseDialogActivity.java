package com.ralvivan.wifiboxassistant.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralvivan.AlertDialogHelper;
import com.ralvivan.NonNull;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class BaseDialogActivity extends RxAppCompatActivity {

    public Context context;
    public Activity activity;
    public AlertDialogHelper dialogHelper;
    public AlertDialogHelper otherDialogHelper;

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields refer to this activity and must be set before the helpers below, which
        // receive them.
        context = this;
        activity = this;
        dialogHelper = new AlertDialogHelper(context, activity);
        otherDialogHelper = new AlertDialogHelper(context, activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes both helpers' two-button dialogs so they do not outlive the destroyed activity.
        // The helpers' dismiss does nothing once the activity is destroyed, so they are dismissed
        // here directly.
        if (dialogHelper.twoButtonDialog != null) {
            dialogHelper.twoButtonDialog.dismiss();
        }
        if (otherDialogHelper.twoButtonDialog != null) {
            otherDialogHelper.twoButtonDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
