package com.ralvivan;

/**
 * The body of a created Completable: signals through the emitter it is given.
 */
public interface ObservableSource3 {

    void subscribe(@NonNull2 Emitter2 emitter) throws Exception;
}
