/*
 * Builds a peek stage: subscribeActual wraps the downstream in a subscriber that forwards each
 * item and then runs the consumer, picking the conditional variant when the downstream supports
 * test. When the source is fused, items are drained through poll, so the consumer runs there
 * instead of in onNext.
 */
package com.ralvivan;

/**
 * Operator that passes each item downstream first and then hands it to the
 * consumer.
 *
 * @param <T> item type
 */
final public class PeekOperator<T> extends SourceTransformBase<T, T> {
	public final ThrowingConsumer<? super T> consumer;

	public PeekOperator(Flowable<T> source, ThrowingConsumer<? super T> consumer) {
		super(source);
		this.consumer = consumer;
	}

	@Override
	public void subscribeActual(Subscriber<? super T> subscriber) {
		// A subscriber of type ConditionalObserver gets the variant that also forwards o(T) and passes its boolean
		// result through.
		if (subscriber instanceof ConditionalObserver) {
			source.subscribe((new ConditionalPeekSubscriber<T>((ConditionalObserver<? super T>) subscriber, consumer)));
		} else {
			source.subscribe(new PeekSubscriber<T>(subscriber, consumer));
		}
	}

	public static final class ConditionalPeekSubscriber<T> extends BasicFuseableConditionalSubscriber<T, T> {

		public final ThrowingConsumer<? super T> consumer;

		public ConditionalPeekSubscriber(ConditionalObserver<? super T> actual, ThrowingConsumer<? super T> consumer) {
			super(actual);
			this.consumer = consumer;
		}

		@Override
		public void onNext(T t) {
			downstream.onNext(t);

			// The consumer runs here only when sourceMode is 0; otherwise poll runs it as items
			// are drained.
			if (sourceMode == 0) {
				try {
					consumer.accept(t);
				} catch (Throwable t2) {
					fail(t2);
				}
			}
		}

		@Override
		public boolean test(T t) {
			// Unlike onNext, test runs the consumer whatever sourceMode is; a consumer failure
			// goes to fail, and the downstream's result is still returned.
			final boolean result = downstream.test(t);
			try {
				consumer.accept(t);
			} catch (Throwable t2) {
				fail(t2);
			}
			return result;
		}

		@Nullable
		@Override
		public T poll() throws Exception {
			// A consumer exception here propagates to the caller of poll instead of going through
			// fail.
			T t = queue.poll();
			if (t != null) {
				consumer.accept(t);
			}
			return t;
		}

		@Override
		public int requestFusion(int mode) {
			return establishFusion(mode);
		}
	}

	public static final class PeekSubscriber<T> extends BasicFuseableSubscriber<T, T> {

		public final ThrowingConsumer<? super T> consumer;

		public PeekSubscriber(Subscriber<? super T> actual, ThrowingConsumer<? super T> consumer) {
			super(actual);
			this.consumer = consumer;
		}

		@Override
		public void onNext(T t) {
			// Once done is set, later items are dropped before the downstream or the consumer sees
			// them.
			if (done) {
				return;
			}

			downstream.onNext(t);

			if (sourceMode == 0) {
				try {
					consumer.accept(t);
				} catch (Throwable t2) {
					fail(t2);
				}
			}
		}

		@Nullable
		@Override
		public T poll() throws Exception {
			T t = queue.poll();
			if (t != null) {
				consumer.accept(t);
			}
			return t;
		}

		@Override
		public int requestFusion(int mode) {
			return establishFusion(mode);
		}
	}
	
	
}
