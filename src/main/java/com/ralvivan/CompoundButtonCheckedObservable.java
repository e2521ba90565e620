/*
 * Turns a CompoundButton's checked-state changes into Boolean events. subscribeListener first
 * requires the main thread, then gives the observer a CheckedChangeListener as its disposable
 * before installing that listener on the button. Installing it replaces any earlier listener, so
 * one subscriber is served at a time. Disposing clears the button's listener, and events arriving
 * after disposal are dropped. getInitialValue reads the button's current checked state.
 */
package com.ralvivan;

import android.widget.CompoundButton;

public final class CompoundButtonCheckedObservable extends BaseObservable<Boolean> {

	public final CompoundButton button;

	public CompoundButtonCheckedObservable(final CompoundButton button) {
		this.button = button;
	}

	@Override
	public void subscribeListener(final EventObserver<? super Boolean> observer) {
		if (!MainThreadPreconditions.checkMainThread(observer))
			return;

		final CheckedChangeListener listener = new CheckedChangeListener(button,
				observer);
		// onSubscribe runs before the listener is installed, so the observer can dispose before
		// any change is delivered.
		observer.onSubscribe(listener);
		button.setOnCheckedChangeListener(listener);
	}

	@Override
	public Boolean getInitialValue() {
		return button.isChecked();
	}

	public static final class CheckedChangeListener extends MainThreadDisposable
			implements CompoundButton.OnCheckedChangeListener {

		public final CompoundButton button;

		public final EventObserver<? super Boolean> observer;

		public CheckedChangeListener(CompoundButton button, EventObserver<? super Boolean> observer) {
			this.button = button;
			this.observer = observer;
		}

		@Override
		public void onDispose() {
			button.setOnCheckedChangeListener(null);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isDisposed()) {
				observer.onNext(isChecked);
			}
		}
	}
}
