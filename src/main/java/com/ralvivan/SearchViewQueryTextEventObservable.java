/*
 * Reports a SearchView's query changes and submits as SearchViewQueryTextEvent values. On the main
 * thread, a Listener is handed to the observer as its disposable before it becomes the view's
 * query listener. While it is not disposed, a change emits an event with isSubmitted false, and a
 * submit emits one with isSubmitted true. Disposing sets the view's listener back to null.
 */
package com.ralvivan;

import android.widget.SearchView;

/**
 * Emits the current query of a SearchView, then each change and submit, until disposed of.
 */
final class SearchViewQueryTextEventObservable extends BaseObservable<SearchViewQueryTextEvent> {

    final SearchView view;

    SearchViewQueryTextEventObservable(SearchView view) {
        this.view = view;
    }

    @Override
    public void subscribeListener(final EventObserver<? super SearchViewQueryTextEvent> observer) {
        if (!MainThreadPreconditions.checkMainThread(observer)) {
            return;
        }
        Listener listener = new Listener(view, observer);
        observer.onSubscribe(listener);
        view.setOnQueryTextListener(listener);
    }

    @Override
    public SearchViewQueryTextEvent getInitialValue() {
        // The current query is wrapped with isSubmitted false, as if it were a change.
        return new SearchViewQueryTextEvent(view, view.getQuery(), false);
    }

    static final class Listener extends MainThreadDisposable implements SearchView.OnQueryTextListener {
        final SearchView view;
        final EventObserver<? super SearchViewQueryTextEvent> observer;

        Listener(SearchView view, EventObserver<? super SearchViewQueryTextEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (!isDisposed()) {
                observer.onNext(new SearchViewQueryTextEvent(view, s, false));
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so the SearchView skips its default
            // submit action; after dispose, false lets that action run.
            if (!isDisposed()) {
                observer.onNext(new SearchViewQueryTextEvent(view, query, true));
                return true;
            }
            return false;
        }

        @Override
        public void onDispose() {
            view.setOnQueryTextListener(null);
        }
    }
}
