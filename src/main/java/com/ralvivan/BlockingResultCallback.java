/*
 * Keeps the first value, or an error if no value has arrived, disposing upstream after a value;
 * every onError and the first onNext call countDown.
 */
package com.ralvivan;

public final class BlockingResultCallback<T> extends BlockingObserver<T> {

	@Override
	public void onError(Throwable exception) {
		if (this.value == null)
			this.error = exception;

		countDown();
	}

	@Override
	public void onNext(T value) {
		if (this.value == null) {
			this.value = value;

			this.upstream.dispose();
			countDown();
		}
	}
}
