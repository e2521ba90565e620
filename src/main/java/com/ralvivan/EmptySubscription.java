/*
 * A shared, stateless subscription and always-empty fusion queue for sources with nothing to emit.
 * complete and error pass it to the subscriber through onSubscribe before sending the terminal
 * signal, in that order.
 */
package com.ralvivan;

public enum EmptySubscription implements TypedSubscriber<Object> {
    INSTANCE;

    public static void complete(Subscriber<?> s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }

    public static void error(Throwable e, Subscriber<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    @Override
    public void request(long n) {
        SubscriptionHelper.validate(n);
    }

    @Override
    public boolean offer(Object v, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void cancel() {
        // deliberately no op
    }

    @Override
    public void clear() {
        // deliberately no op
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Nullable
    @Override
    public Object poll() {
        return null;
    }

    @Override
    public int requestFusion(int mode) {
        // Keeps only the bit with value 2 of the requested mode, so mode 3 gives 2 and mode 1
        // gives 0.
        return mode & 2;
    }

    @Override
    public String toString() {
        return "EmptySubscription";
    }
}
