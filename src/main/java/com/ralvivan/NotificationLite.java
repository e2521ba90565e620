/*
 * Encodes flow signals in a single Object: items are stored as themselves, completion as the
 * COMPLETE constant, and errors and subscriptions as small wrapper objects. Code holding such an
 * Object tests it with isComplete or isError, unwraps it with getValue or getError, and acceptFull
 * dispatches it to a Subscriber, as NotificationQueue does when replaying.
 */
package com.ralvivan;

import java.io.Serializable;

/**
 * Stores onNext values as themselves and the terminal signals as markers in one Object field.
 */
public enum NotificationLite {
    /**
     * The only constant; completion is detected by identity with it.
     */
    COMPLETE;

    static final class ErrorNotification implements Serializable {
        private static final long serialVersionUID = -8759979445933046293L;
        final Throwable e;

        ErrorNotification(Throwable e) {
            this.e = e;
        }
    }

    static final class SubscriptionNotification implements Serializable {
        private static final long serialVersionUID = -1322257508628817540L;
        final Subscription upstream;

        SubscriptionNotification(Subscription s) {
            this.upstream = s;
        }
    }

    public static <T> Object next(T value) {
        return value;
    }

    public static Object complete() {
        return COMPLETE;
    }

    public static Object error(Throwable e) {
        return new ErrorNotification(e);
    }

    public static Object subscription(Subscription s) {
        return new SubscriptionNotification(s);
    }

    public static boolean isComplete(Object o) {
        return o == COMPLETE;
    }

    public static boolean isError(Object o) {
        return o instanceof ErrorNotification;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Object o) {
        // Unchecked cast: called on a marker it returns the marker itself, not an item.
        return (T) o;
    }

    public static Throwable getError(Object o) {
        // Throws ClassCastException when o is not an error marker, so check isError first.
        return ((ErrorNotification) o).e;
    }

    /** Hands the stored signal to s; true when it was a terminal one. */
    @SuppressWarnings("unchecked")
    public static <T> boolean acceptFull(Object o, Subscriber<? super T> s) {
        if (o == COMPLETE) {
            s.onComplete();
            return true;
        } else if (o instanceof ErrorNotification) {
            s.onError(((ErrorNotification) o).e);
            return true;
        } else if (o instanceof SubscriptionNotification) {
            s.onSubscribe(((SubscriptionNotification) o).upstream);
            return false;
        }
        // Anything that is not a marker is delivered as an item, including null.
        s.onNext((T) o);
        return false;
    }
}
