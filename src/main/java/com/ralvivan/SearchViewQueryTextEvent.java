package com.ralvivan;

import android.widget.SearchView;

/**
 * The query text of a SearchView changed, or was submitted.
 */
public final class SearchViewQueryTextEvent {

    public final SearchView view;
    public final CharSequence queryText;
    public final boolean isSubmitted;

    public SearchViewQueryTextEvent(SearchView view, CharSequence queryText, boolean isSubmitted) {
        this.view = view;
        this.queryText = queryText;
        this.isSubmitted = isSubmitted;
    }
}
