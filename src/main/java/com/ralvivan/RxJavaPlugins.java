/*
 * Routes errors that no subscriber can take, and offers two pass-through hooks. onError gives an
 * error to the handler set by setErrorHandler. With no handler set, or when the handler throws, it
 * prints the error and gives it to the current thread's uncaught exception handler.
 */
package com.ralvivan;

/**
 * Where the family sends errors that no subscriber can take; a handler can be set, else the error goes
 * to the current thread's uncaught exception handler.
 */
public final class RxJavaPlugins {

    /**
     * Volatile, so a handler set on one thread is seen by onError on any other; null means no
     * handler.
     */
    static volatile ThrowingConsumer<? super Throwable> errorHandler;

    private RxJavaPlugins() {
        throw new IllegalStateException("No instances!");
    }

    public static void setErrorHandler(ThrowingConsumer<? super Throwable> handler) {
        errorHandler = handler;
    }

    public static void onError(Throwable error) {
        if (error == null) {
            error = new NullPointerException("onError called with null.");
        }
        ThrowingConsumer<? super Throwable> f = errorHandler;
        if (f != null) {
            try {
                f.accept(error);
                return;
            } catch (Throwable e) {
                // When the handler throws, this exception goes to uncaught first, then control
                // falls through and the original error goes too, so the thread's handler is called
                // twice.
                e.printStackTrace();
                uncaught(e);
            }
        }
        error.printStackTrace();
        uncaught(error);
    }

    static void uncaught(Throwable error) {
        Thread currentThread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
        handler.uncaughtException(currentThread, error);
    }

    public static <T> T onAssembly(T source) {
        return source;
    }

    public static Runnable onBeforeSchedule(Runnable run) {
        return ObjectHelper.requireNonNull(run, "run is null");
    }
}
