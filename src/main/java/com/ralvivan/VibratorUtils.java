/*
 * Static helpers that fetch the system Vibrator from SenterUtils.appContext on first use, cache
 * it, and vibrate, play a pattern or cancel through it, each returning quietly when no vibrator is
 * available.
 */
package com.ralvivan;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.RequiresPermission;

/**
 * <pre>
 *     desc  : 震动相关工具类
 *     note  : 注意加震动权限
 *     依赖  : {@code <uses-permission android:name="android.permission.VIBRATE" />}
 *     使用  : 直接调用API
 * </pre>
 */
public final class VibratorUtils {

    /**
     * Filled lazily and shared by all callers; access is not synchronized.
     */
    public static Vibrator cachedVibrator;

    public VibratorUtils() {
        // The constructor is public but throws, so any instantiation fails at runtime.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    public static Vibrator getVibrator() {
        // SenterUtils.appContext must be set before the first call; a null service leaves the
        // cache empty, so the lookup is tried again next time.
        if (cachedVibrator == null) {
            cachedVibrator = (Vibrator) SenterUtils.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return cachedVibrator;
    }


    /**
     * @param milliseconds 震动时长
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long milliseconds) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.vibrate(milliseconds);
    }

    /**
     * @param pattern 自定义震动模式  : 下标0-->不震动的时长  下标1-->震动的时长 下标2-->不震动的时长 下标3-->震动时长
     * @param repeat  从pattern的哪个下标开始重复，-1不重复
     */


    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibratePattern(final long[] pattern, final int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        // A repeat index of 0 loops the whole pattern until cancelVibrate is called.
        vibrator.vibrate(pattern, repeat);
    }


    /**
     * 取消震动
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void cancelVibrate() {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.cancel();
    }
}
