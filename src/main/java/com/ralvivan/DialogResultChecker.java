/*
 * Tells whether the which argument of a dialog click is DialogInterface.BUTTON_POSITIVE.
 */
package com.ralvivan;

import android.content.DialogInterface;

/**
 * 对话框按钮结果判断。
 */
public class DialogResultChecker {

    public static boolean isPositive(int which) {
        return which == DialogInterface.BUTTON_POSITIVE;
    }
}
