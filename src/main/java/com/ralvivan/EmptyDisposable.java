/*
 * Supplies a subscription object that holds no items and ignores dispose, plus helpers that end an
 * observer at once. Each helper hands INSTANCE to onSubscribe first and only then sends onComplete
 * or onError, so the observer gets a subscription before its terminal signal.
 */
package com.ralvivan;

public enum EmptyDisposable implements QueueDisposable<Object> {

    /**
     * Always empty.
     */
    INSTANCE,
    /**
     * Always empty and non-disposed.
     */
    NEVER;

    /**
     * Grants only the bit of value 2 from the requested mode; for example 3 gives 2 and 1 gives 0.
     */
    @Override
    public int requestFusion(int mode) {
        return mode & 2;
    }

    /**
     * This queue never accepts items, so both offer forms throw.
     */
    @Override
    public boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object value1, Object value2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    @Nullable
    public Object poll() throws Exception {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {
        // nothing to do
    }

    @Override
    public void dispose() {
        // no-op
    }

    /**
     * dispose changes nothing, so the answer is fixed: INSTANCE reports disposed and NEVER reports
     * not disposed.
     */
    @Override
    public boolean isDisposed() {
        return this == INSTANCE;
    }


    public static void complete(CallbackObserver s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }


    public static void complete(MaybeObserver2<?> s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }


    public static void complete(EventObserver<?> s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }


    public static void error(Throwable e, CallbackObserver s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    public static void error(Throwable e, MaybeObserver2<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    public static void error(Throwable e, EventObserver<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    public static void error(Throwable e, MaybeObserver<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }
}
