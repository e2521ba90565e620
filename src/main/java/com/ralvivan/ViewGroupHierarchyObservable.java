/*
 * Streams the child add and remove callbacks of one ViewGroup. Subscribing on the main thread
 * creates a HierarchyChangeListener, gives it to the observer as its disposable and installs it on
 * the group. Additions emit a ChildViewAddedEvent and removals emit a ViewGroupHierarchyEvent,
 * both built with the subscribed group rather than the callback's parent. Disposing clears the
 * group's listener.
 */
package com.ralvivan;

import android.view.View;
import android.view.ViewGroup;

public final class ViewGroupHierarchyObservable extends Observable<ViewHolderBase> {
    public final ViewGroup viewGroup;

    public ViewGroupHierarchyObservable(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override public void subscribeActual(EventObserver<? super ViewHolderBase> observer) {
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            return;
        }
        HierarchyChangeListener listener = new HierarchyChangeListener(viewGroup, observer);
        // onSubscribe runs before the listener is installed, so the observer holds its disposable
        // before any event arrives.
        observer.onSubscribe(listener);
        viewGroup.setOnHierarchyChangeListener(listener);
    }

    public static final class HierarchyChangeListener extends MainThreadDisposable
            implements ViewGroup.OnHierarchyChangeListener {

        public final ViewGroup viewGroup;
        public final EventObserver<? super ViewHolderBase> observer;

        public HierarchyChangeListener(ViewGroup viewGroup, EventObserver<? super ViewHolderBase> observer) {
            this.viewGroup = viewGroup;
            this.observer = observer;
        }

        @Override public void onDispose() {
            viewGroup.setOnHierarchyChangeListener(null);
        }

        @Override public void onChildViewAdded(View parent, View child) {
            if (!isDisposed()) {
                observer.onNext(ChildViewAddedEvent.create(viewGroup, child));
            }
        }

        @Override public void onChildViewRemoved(View parent, View child) {
            if (!isDisposed()) {
                observer.onNext(ViewGroupHierarchyEvent.create(viewGroup, child));
            }
        }
    }
}
