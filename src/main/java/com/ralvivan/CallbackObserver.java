/*
 * Receives a Disposable on subscribe, followed by an error or a completion, as CallbackFlowable
 * delivers them.
 */
package com.ralvivan;

public interface CallbackObserver {

    void onError(@NonNull2 Throwable e);

    void onComplete();

    void onSubscribe(@NonNull2 Disposable d);
}
