/*
 * Each subscription installs one listener on the toolbar, replacing any listener set before.
 * Clicks then reach the observer until dispose takes the listener off again.
 */
package com.ralvivan;

import android.view.MenuItem;
import android.widget.Toolbar;

/**
 * Emits each menu item clicked on a Toolbar, until disposed of.
 */
final class ToolbarMenuItemObservable extends Observable<MenuItem> {

    final Toolbar view;

    ToolbarMenuItemObservable(Toolbar view) {
        this.view = view;
    }

    @Override
    public void subscribeActual(EventObserver<? super MenuItem> observer) {
        // When the check fails, the subscription ends here and nothing is installed.
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            return;
        }
        Listener listener = new Listener(view, observer);
        // onSubscribe comes before the listener is installed, so the observer can dispose before
        // any click arrives.
        observer.onSubscribe(listener);
        view.setOnMenuItemClickListener(listener);
    }

    static final class Listener extends MainThreadDisposable implements Toolbar.OnMenuItemClickListener {
        final Toolbar toolbar;
        final EventObserver<? super MenuItem> observer;

        Listener(Toolbar toolbar, EventObserver<? super MenuItem> observer) {
            this.toolbar = toolbar;
            this.observer = observer;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning true marks the click as handled; after dispose, false leaves the toolbar
            // to treat it as unhandled.
            if (!isDisposed()) {
                observer.onNext(item);
                return true;
            }
            return false;
        }

        @Override
        public void onDispose() {
            // Detaching the listener lets the toolbar drop its reference to the observer.
            toolbar.setOnMenuItemClickListener(null);
        }
    }
}
