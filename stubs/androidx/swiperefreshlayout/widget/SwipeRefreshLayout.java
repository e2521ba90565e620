/*
 * Stand-in for AndroidX's SwipeRefreshLayout, which no registry serves as a jar: a container
 * that holds one child, keeps the refreshing state, and tells its listener when a refresh is
 * asked for (refresh() is the pull gesture).
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The pull gesture: only an enabled layout starts a refresh. */
    public void refresh() {
        if (isEnabled() && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
    }
}
