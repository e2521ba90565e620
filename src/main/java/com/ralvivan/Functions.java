package com.ralvivan;

/**
 * Shared function instances.
 */
public final class Functions {

    private Functions() {
        throw new IllegalStateException("No instances!");
    }

    /** The error consumer of a subscriber that has none: hands the error to RxJavaPlugins. */
    public static final ThrowingConsumer<Throwable> ON_ERROR_MISSING = new ThrowingConsumer<Throwable>() {
        @Override
        public void accept(Throwable error) {
            RxJavaPlugins.onError(new ErrorNotHandledException(error));
        }
    };

    /** Maps any value to a completable that fails with CancellationException. */
    public static final Function<Object, EventConsumer> CANCEL_COMPLETABLE = new Function<Object, EventConsumer>() {
        @Override
        public EventConsumer apply(Object ignore) {
            return new ErrorFlowable(new java.util.concurrent.CancellationException());
        }
    };
}
