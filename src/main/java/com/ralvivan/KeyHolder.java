/*
 * Observable of T that also carries a key of type K, set once at construction and possibly null.
 */
package com.ralvivan;

public abstract class KeyHolder<K, T> extends Observable<T> {

    public final K key;

    public KeyHolder(@Nullable K key) {
        this.key = key;
    }

    @Nullable
    @SuppressWarnings({"WeakerAccess"})
    public K getKey() {
        return key;

    }


}
