/*
 * Static entry point for AbsListView scroll streams; the public constructor always throws
 * AssertionError, so the class is used only through its static method.
 */
package com.ralvivan;

import android.widget.AbsListView;

/**
 * AbsListView 类型的回调接口（观察者模型）
 */
public final class AbsListViewObservables {
    public AbsListViewObservables() {
        throw new AssertionError("No instances.");
    }

    /**
     * 监听AbsListView的滚动事件（观察者模型）
     */
    @NotNullable
    @CheckResult
    public static Observable<ListScrollEvent> scrollEvents(@NotNullable AbsListView absListView) {
        // The null check runs at call time, before any observable is built.
        MainThreadPreconditions.requireNonNull(absListView, "absListView == null");
        return new ListScrollEventObservable(absListView);
    }


}
