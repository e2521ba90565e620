package com.ralvivan;

import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.annotation.RequiresApi;

/** Static factory methods for creating {@linkplain Observable observables} for {@link Toolbar}. */
@RequiresApi(21)
public final class ToolbarRxBindings {
  /**
   * Create an observable of clicks on navigation icon in {@code view}.
   */
  @CheckResult @NonNull
  public static Observable<Object> navigationClicks(@NonNull Toolbar view) {
    // The view is checked when the binding is created, not when it is subscribed.
    MainThreadPreconditions.requireNonNull(view, "view == null");
    return new ToolbarNavigationObservable(view);
  }

  /**
   * Create an observable of menu items selected in {@code view}.
   */
  @CheckResult @NonNull
  public static Observable<MenuItem> menuItemClicks(@NonNull Toolbar view) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    return new ToolbarMenuItemObservable(view);
  }

  /**
   * An action which sets the title of {@code view}.
   */
  @CheckResult @NonNull
  public static ThrowingConsumer<? super CharSequence> title(@NonNull final Toolbar view) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    // Each accept touches the Toolbar directly, so it must run on the thread that owns the view.
    return new ThrowingConsumer<CharSequence>() {
      @Override public void accept(CharSequence value) {
        view.setTitle(value);
      }
    };
  }

  /**
   * An action which sets the subtitle of {@code view}.
   */
  @CheckResult @NonNull
  public static ThrowingConsumer<? super CharSequence> subtitle(@NonNull final Toolbar view) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    return new ThrowingConsumer<CharSequence>() {
      @Override public void accept(CharSequence value) {
        view.setSubtitle(value);
      }
    };
  }

  /**
   * An action which sets the title of {@code view} by a string resource id.
   */
  @CheckResult @NonNull
  public static ThrowingConsumer<? super Integer> titleResId(@NonNull final Toolbar view) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    return new ThrowingConsumer<Integer>() {
      // resId unboxes to int here, so a null Integer throws NullPointerException.
      @Override public void accept(Integer resId) {
        view.setTitle(resId);
      }
    };
  }

  /**
   * An action which sets the subtitle of {@code view} by a string resource id.
   */
  @CheckResult @NonNull
  public static ThrowingConsumer<? super Integer> subtitleResId(@NonNull final Toolbar view) {
    MainThreadPreconditions.requireNonNull(view, "view == null");
    return new ThrowingConsumer<Integer>() {
      @Override public void accept(Integer resId) {
        view.setSubtitle(resId);
      }
    };
  }

  /**
   * Throws so the class is used only through its static factories.
   */
  public ToolbarRxBindings() {
    throw new AssertionError("No instances.");
  }
}
