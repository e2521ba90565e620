package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Gathers the errors of several sources; terminate hands the gathered error out once and refuses later ones.
 */
public final class ErrorCollector extends AtomicReference<Throwable> {

    private static final long serialVersionUID = 3949248817947090603L;

    static final Throwable TERMINATED = new Throwable("No further exceptions");

    /** False when the collector is already terminated. */
    public boolean addError(Throwable t) {
        for (;;) {
            Throwable current = get();
            if (current == TERMINATED) {
                return false;
            }
            Throwable update = current == null ? t : new CompositeException(current, t);
            if (compareAndSet(current, update)) {
                return true;
            }
        }
    }

    public Throwable terminate() {
        Throwable current = get();
        if (current != TERMINATED) {
            current = getAndSet(TERMINATED);
        }
        return current;
    }
}
