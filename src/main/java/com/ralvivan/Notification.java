package com.ralvivan;

/**
 * One signal of a flow as a value: an item, an error, or the completion.
 */
public final class Notification<T> {

    static final Notification<Object> COMPLETE = new Notification<Object>(null);

    /** The item, a NotificationLite error, or null for the completion. */
    final Object value;

    private Notification(Object value) {
        this.value = value;
    }

    public static <T> Notification<T> createOnNext(T value) {
        return new Notification<T>(ObjectHelper.requireNonNull(value, "value is null"));
    }

    public static <T> Notification<T> createError(Throwable error) {
        return new Notification<T>(NotificationLite.error(ObjectHelper.requireNonNull(error, "error is null")));
    }

    @SuppressWarnings("unchecked")
    public static <T> Notification<T> createOnComplete() {
        return (Notification<T>) COMPLETE;
    }

    public boolean isOnNext() {
        return value != null && !NotificationLite.isError(value);
    }

    public boolean isOnError() {
        return NotificationLite.isError(value);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return isOnNext() ? (T) value : null;
    }

    public Throwable getError() {
        return isOnError() ? NotificationLite.getError(value) : null;
    }
}
