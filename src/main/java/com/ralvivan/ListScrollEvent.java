package com.ralvivan;

import android.widget.AbsListView;

/**
 * A scroll of an AbsListView: its scroll state, or the visible range after a scroll.
 */
public final class ListScrollEvent {

    public final AbsListView view;
    public final int scrollState;
    public final int firstVisibleItem;
    public final int visibleItemCount;
    public final int totalItemCount;

    public ListScrollEvent(AbsListView view, int scrollState, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.view = view;
        this.scrollState = scrollState;
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
