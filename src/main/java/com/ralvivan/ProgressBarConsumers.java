package com.ralvivan;

import android.widget.ProgressBar;

/**
 * Factories of ProgressBar consumers that apply each emitted value to the view. Each one checks
 * the view once, when the consumer is built.
 */
public final class ProgressBarConsumers {
    /**
     * Constructing always throws, so the class is used only through its static factories.
     */
    public ProgressBarConsumers() {
        throw new AssertionError("No instances.");
    }

    /**
     * Create an {@link ThrowingConsumer} which increments the progress of {@code view} by the emitted value.
     *
     * @param view {@link ProgressBar} to be updated. May not be {@code null}.
     */
    @CheckResult
    @NonNull
    public static ThrowingConsumer<? super Integer> incrementProgress(@NonNull final ProgressBar view) {
        // Checked here, at creation, so a null view is reported with this message before any value
        // is emitted.
        MainThreadPreconditions.requireNonNull(view, "view == null");
        return new ThrowingConsumer<Integer>() {
            @Override
            public void accept(Integer incrementBy) {
                // Adds to the current progress instead of replacing it, so a negative value lowers
                // it. ProgressBar clamps the result to 0..max.
                view.incrementProgressBy(incrementBy);
            }
        };
    }

    /**
     * Create an {@link ThrowingConsumer} which increments the secondary progress of {@code view} by the
     * emitted value.
     *
     * @param view {@link ProgressBar} to be updated. May not be {@code null}.
     */
    @CheckResult
    @NonNull
    public static ThrowingConsumer<? super Integer> incrementSecondaryProgress(@NonNull final ProgressBar view) {
        MainThreadPreconditions.requireNonNull(view, "view == null");
        return new ThrowingConsumer<Integer>() {
            @Override
            public void accept(Integer incrementBy) {
                // Same additive rule as incrementProgress, applied to the secondary progress.
                view.incrementSecondaryProgressBy(incrementBy);
            }
        };
    }

    /**
     * Create an {@link ThrowingConsumer} which sets the {@code view} indeterminate state from the emitted value.
     *
     * @param view {@link ProgressBar} to be updated. May not be {@code null}.
     */
    @NonNull
    @CheckResult
    public static ThrowingConsumer<? super Boolean> setIndeterminate(@NonNull final ProgressBar view) {
        MainThreadPreconditions.requireNonNull(view, "view == null");
        return new ThrowingConsumer<Boolean>() {
            @Override
            public void accept(Boolean indeterminate) {
                // Unboxes the emitted Boolean, so a null emission throws NullPointerException.
                view.setIndeterminate(indeterminate);
            }
        };
    }

    /**
     * Create an {@link ThrowingConsumer} which sets the {@code view} maximum from the emitted value.
     *
     * @param view {@link ProgressBar} to be updated. May not be {@code null}.
     */
    @NonNull
    @CheckResult
    public static ThrowingConsumer<? super Integer> setMax(@NonNull final ProgressBar view) {
        MainThreadPreconditions.requireNonNull(view, "view == null");
        return new ThrowingConsumer<Integer>() {
            @Override
            public void accept(Integer progress) {
                // Unboxed like the other Integer consumers, so a null emission throws. The view
                // then rescales current progress against the new maximum.
                view.setMax(progress);
            }
        };
    }

    /**
     * Create an {@link ThrowingConsumer} which sets the {@code view} progress from the emitted value.
     *
     * @param view {@link ProgressBar} to be updated. May not be {@code null}.
     */
    @NonNull
    @CheckResult
    public static ThrowingConsumer<? super Integer> setProgress(@NonNull final ProgressBar view) {
        MainThreadPreconditions.requireNonNull(view, "view == null");
        return new ThrowingConsumer<Integer>() {
            @Override
            public void accept(Integer progress) {
                view.setProgress(progress);
            }
        };
    }

    /**
     * Create an {@link ThrowingConsumer} which sets the {@code view} secondary progress from the emitted value.
     *
     * @param view {@link ProgressBar} to be updated. May not be {@code null}.
     */
    @NonNull
    @CheckResult
    public static ThrowingConsumer<? super Integer> setSecondaryProgress(@NonNull final ProgressBar view) {
        MainThreadPreconditions.requireNonNull(view, "view == null");
        return new ThrowingConsumer<Integer>() {
            @Override
            public void accept(Integer progress) {
                view.setSecondaryProgress(progress);
            }
        };
    }

}
