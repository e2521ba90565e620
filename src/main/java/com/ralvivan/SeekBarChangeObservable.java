/*
 * Emits SeekBar events (progress changes and start and stop of touch tracking), each as a
 * SeekBarChangeEvent subtype. subscribeListener requires the main thread, installs a
 * SeekBarChangeListener on the seek bar and passes it to the observer as its disposable.
 * Installing replaces any earlier listener, so one subscriber is served at a time. Disposing
 * clears the seek bar's listener, and callbacks after disposal are dropped. getInitialValue
 * reports the current progress as a change not made by the user.
 */
package com.ralvivan;

import android.widget.SeekBar;

/**
 * 订阅{@link SeekBar}的监听
 *
 */
public final class SeekBarChangeObservable extends BaseObservable<SeekBarChangeEvent> {

	public final SeekBar seekBar;

	public SeekBarChangeObservable(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	@Override
	public void subscribeListener(EventObserver<? super SeekBarChangeEvent> observer) {
		if (!MainThreadPreconditions.checkMainThread(observer))
			return;

		final SeekBarChangeListener listener = new SeekBarChangeListener(seekBar,
				observer);

		// The listener is installed before onSubscribe runs, so the observer can only dispose once
		// the seek bar already reports to it.
		seekBar.setOnSeekBarChangeListener(listener);
		observer.onSubscribe(listener);
	}

	@Override
	public SeekBarChangeEvent getInitialValue() {
		return new SeekBarProgressChangeEvent(seekBar, seekBar.getProgress(), false);
	}

	public static final class SeekBarChangeListener extends MainThreadDisposable implements
			SeekBar.OnSeekBarChangeListener {

		public final SeekBar seekBar;

		public final EventObserver<? super SeekBarChangeEvent> observer;

		public SeekBarChangeListener(SeekBar seekBar, EventObserver<? super SeekBarChangeEvent> observer) {
			this.seekBar = seekBar;
			this.observer = observer;
		}

		@Override
		public void onDispose() {
			seekBar.setOnSeekBarChangeListener(null);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!isDisposed()) {
				observer.onNext(new SeekBarProgressChangeEvent(seekBar, progress, fromUser));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (!isDisposed()) {
				observer.onNext(new SeekBarStartChangeEvent(seekBar));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!isDisposed()) {
				observer.onNext(new SeekBarStopChangeEvent(seekBar));
			}
		}
	}
}
