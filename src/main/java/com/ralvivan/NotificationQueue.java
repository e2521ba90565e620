package com.ralvivan;

import java.util.ArrayList;
import java.util.List;

/**
 * Signals (in NotificationLite form) kept while another thread is emitting; accept replays them in order.
 */
public final class NotificationQueue<T> {

    final List<T> items;

    public NotificationQueue(int capacityHint) {
        items = new ArrayList<T>(capacityHint);
    }

    public void add(T value) {
        items.add(value);
    }

    /** Puts value before all the others, so an error overtakes what is still queued. */
    public void addFirst(T value) {
        items.add(0, value);
    }

    /** Replays the signals to subscriber until a terminal one; true when one was met. */
    public <U> boolean accept(Subscriber<? super U> subscriber) {
        for (T o : items) {
            if (NotificationLite.acceptFull(o, subscriber)) {
                return true;
            }
        }
        return false;
    }
}
