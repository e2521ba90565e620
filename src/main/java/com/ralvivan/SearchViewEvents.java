package com.ralvivan;

import android.widget.SearchView;

/**
 * Static factories only; the constructor throws, so no instance can be made.
 */
public final class SearchViewEvents {
  public SearchViewEvents() {
    throw new AssertionError("No instances.");
  }

  /**
   * Creates an observable of query text events for {@code view}.
   *
   * @param view the view to observe
   */
  @NonNull
  @Nullable
  public static BaseObservable<SearchViewQueryTextEvent> queryTextEvents(
      @NonNull SearchView view) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    return new SearchViewQueryTextEventObservable(view);
  }

  /**
   * Creates an observable of character sequences for query text changes on {@code view}.
   *
   * @param view the view to observe
   * @see #queryTextEvents(SearchView)
   */
  @NonNull
  @Nullable
  public static BaseObservable<CharSequence> queryTextChanges(@NonNull SearchView view) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    return new SearchViewQueryTextChangesObservable(view);
  }


  /**
   * Creates a consumer that sets the query text of a {@link android.widget.SearchView}.
   *
   * @param view the view the consumer will set text on
   * @param submit if true then the query will be submitted as if entered by a user
   */
  @NonNull
  @Nullable
  public static ThrowingConsumer<? super CharSequence> searchQueryConsumer(
          @NonNull SearchView view,final boolean submit) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    // Each accept sets the query on the captured view, submitting it only when submit is true.
    // Views must be touched on the main thread.
    return new ThrowingConsumer<CharSequence>() {
      @Override
      public void accept(CharSequence text) {
        view.setQuery(text, submit);
      }
    };
  }
}
