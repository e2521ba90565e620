/*
 * Turns an AbsListView's scroll callbacks into an Observable of ListScrollEvents. Each
 * subscription installs a Listener on the view, and disposing of the subscription removes it
 * through MainThreadDisposable's main-thread onDispose.
 */
package com.ralvivan;

import android.widget.AbsListView;

/**
 * Emits the scroll events of an AbsListView until disposed of.
 */
final class ListScrollEventObservable extends Observable<ListScrollEvent> {

    final AbsListView view;

    ListScrollEventObservable(AbsListView view) {
        this.view = view;
    }

    @Override
    public void subscribeActual(EventObserver<? super ListScrollEvent> observer) {
        // Off the main thread nothing is installed and the method returns here.
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            return;
        }
        Listener listener = new Listener(view, observer);
        // The observer gets its Disposable before the listener goes on the view, so it can dispose
        // before any event arrives.
        observer.onSubscribe(listener);
        // An AbsListView holds one scroll listener, so a later subscription replaces an earlier
        // one on the same view.
        view.setOnScrollListener(listener);
    }

    static final class Listener extends MainThreadDisposable implements AbsListView.OnScrollListener {
        final AbsListView view;
        final EventObserver<? super ListScrollEvent> observer;
        /**
         * onScroll carries no state, so its events report the last state seen here; until the
         * first state change that is idle.
         */
        int currentScrollState = SCROLL_STATE_IDLE;

        Listener(AbsListView view, EventObserver<? super ListScrollEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            currentScrollState = scrollState;
            if (!isDisposed()) {
                // This callback gives only the state, so the visible range is read from the view
                // itself.
                observer.onNext(new ListScrollEvent(view, scrollState, view.getFirstVisiblePosition(),
                        view.getChildCount(), view.getCount()));
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!isDisposed()) {
                observer.onNext(new ListScrollEvent(view, currentScrollState, firstVisibleItem, visibleItemCount, totalItemCount));
            }
        }

        @Override
        public void onDispose() {
            view.setOnScrollListener(null);
        }
    }
}
