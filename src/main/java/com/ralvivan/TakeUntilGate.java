package com.ralvivan;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shared state of a source taken until another one signals: it holds both subscriptions, and
 * the first end (either side's terminal signal, or dispose) disposes of both and wins.
 */
final class TakeUntilGate extends AtomicBoolean implements Disposable {

    static final long serialVersionUID = 1L;

    final DisposableSet set = new DisposableSet();

    void add(Disposable d) {
        set.add(d);
    }

    /** True only for the first caller, who may then send the one terminal signal. */
    boolean end() {
        if (compareAndSet(false, true)) {
            set.dispose();
            return true;
        }
        return false;
    }

    /** Ends with error if nothing ended before, else hands it to RxJavaPlugins. */
    boolean endWithError(Throwable e) {
        if (end()) {
            return true;
        }
        RxJavaPlugins.onError(e);
        return false;
    }

    @Override
    public void dispose() {
        end();
    }

    @Override
    public boolean isDisposed() {
        return get();
    }
}
