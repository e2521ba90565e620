/*
 * Each subscription sets one navigation click listener on the toolbar, replacing any listener set
 * before. Every click goes to the observer until dispose clears the listener.
 */
package com.ralvivan;

import android.view.View;
import android.widget.Toolbar;

/**
 * Emits a signal for each click on a Toolbar's navigation button, until disposed of.
 */
final class ToolbarNavigationObservable extends Observable<Object> {

    /**
     * Every click emits this same object; only the fact of the click matters, not the value.
     */
    static final Object NOTIFICATION = new Object();

    final Toolbar view;

    ToolbarNavigationObservable(Toolbar view) {
        this.view = view;
    }

    @Override
    public void subscribeActual(EventObserver<? super Object> observer) {
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            // When the check fails, the subscription ends here and no listener is set.
            return;
        }
        Listener listener = new Listener(view, observer);
        // The observer gets its disposable before the listener is set, so it can dispose before
        // the first click.
        observer.onSubscribe(listener);
        view.setNavigationOnClickListener(listener);
    }

    static final class Listener extends MainThreadDisposable implements View.OnClickListener {
        final Toolbar toolbar;
        final EventObserver<? super Object> observer;

        Listener(Toolbar toolbar, EventObserver<? super Object> observer) {
            this.toolbar = toolbar;
            this.observer = observer;
        }

        @Override
        public void onClick(View view) {
            // After dispose, clicks are dropped instead of emitted.
            if (!isDisposed()) {
                observer.onNext(NOTIFICATION);
            }
        }

        @Override
        public void onDispose() {
            // Clearing the listener lets the toolbar drop its reference to the observer.
            toolbar.setNavigationOnClickListener(null);
        }
    }
}
