/*
 * Reports a SearchView's query text to an observer as it changes. Subscribing on the main thread
 * makes a Listener, which is both the observer's disposable and the view's query listener. Each
 * text change becomes onNext while it is not disposed, and disposing removes the listener.
 * getInitialValue reads the view's current query.
 */
package com.ralvivan;

import android.widget.SearchView;

/**
 * Emits the current query text of a SearchView, then each change, until disposed of.
 */
final class SearchViewQueryTextChangesObservable extends BaseObservable<CharSequence> {

    final SearchView view;

    SearchViewQueryTextChangesObservable(SearchView view) {
        this.view = view;
    }

    @Override
    public void subscribeListener(EventObserver<? super CharSequence> observer) {
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            return;
        }
        Listener listener = new Listener(view, observer);
        observer.onSubscribe(listener);
        // A SearchView holds one query listener, so this replaces any earlier one, including
        // another subscription's.
        view.setOnQueryTextListener(listener);
    }

    @Override
    public CharSequence getInitialValue() {
        return view.getQuery();
    }

    static final class Listener extends MainThreadDisposable implements SearchView.OnQueryTextListener {
        final SearchView view;
        final EventObserver<? super CharSequence> observer;

        Listener(SearchView view, EventObserver<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (!isDisposed()) {
                observer.onNext(s);
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submits are not reported, and returning false leaves the SearchView's own submit
            // handling in place.
            return false;
        }

        @Override
        public void onDispose() {
            view.setOnQueryTextListener(null);
        }
    }
}
