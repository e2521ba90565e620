/*
 * Bundles several Throwables into one RuntimeException. The message gives their count, and the
 * first error becomes the cause.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Carries several errors at once; the first one is its cause.
 */
public final class CompositeException extends RuntimeException {

    private static final long serialVersionUID = 3026362227162912146L;

    private final List<Throwable> exceptions;

    public CompositeException(Throwable... errors) {
        // With no errors the message reads "0 exceptions occurred." and the cause is null.
        super(errors.length + " exceptions occurred. ", errors.length > 0 ? errors[0] : null);
        List<Throwable> list = new ArrayList<Throwable>();
        for (Throwable t : errors) {
            // Each null entry is replaced by its own NullPointerException, so the list never holds
            // null and keeps the size and order of the input.
            list.add(t != null ? t : new NullPointerException("Throwable was null!"));
        }
        this.exceptions = Collections.unmodifiableList(list);
    }

    public List<Throwable> getExceptions() {
        return exceptions;
    }
}
