/*
 * Keeps the last onNext value without counting down; onError clears it, stores the error, then
 * counts down.
 */
package com.ralvivan;

public final class BlockingResultObserver<T> extends BlockingObserver<T> {

    @Override
    public void onError(Throwable e) {
        value = null;
        error = e;
        countDown();
    }

    @Override
    public void onNext(T t) {
        value = t;
    }


}
