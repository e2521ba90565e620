/*
 * Guard helpers for the observables. One reports a wrong-thread subscription to the observer
 * instead of throwing, and the other throws NullPointerException with the given message.
 */
package com.ralvivan;

import android.os.Looper;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MainThreadPreconditions {

    // 禁用构造函数
    public MainThreadPreconditions() {
        throw new AssertionError("No instances.");
    }

    /**
     * 检查是否为主线程
     */
    public static boolean checkMainThread(final EventObserver<?> observer) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // onSubscribe with an empty disposable comes first, so the observer holds a
            // subscription before the error arrives. Returning false tells the caller to stop
            // setting up.
            observer.onSubscribe(Disposables.empty());
            observer.onError(new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName()));
            return false;
        }
        return true;
    }

    /**
     * 检查是否为null对象
     */
    public static void requireNonNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
