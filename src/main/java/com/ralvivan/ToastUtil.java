/*
 * Shows a short toast through the static context; until a context is set, messages are dropped
 * without a sign.
 */
package com.ralvivan;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局提示。context 由界面的控制器在创建时设置。
 */
public class ToastUtil {
    public static Context context;

    public static void show(String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
