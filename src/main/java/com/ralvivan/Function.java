package com.ralvivan;

/**
 * Maps a value to another one.
 */
public interface Function<T, R> {

    R apply(@NonNull2 T t) throws Exception;
}
