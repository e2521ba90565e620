package com.ralvivan;

/**
 * Operator that passes each item downstream first and then hands it to the
 * consumer.
 *
 * @param <T> item type
 */
final public class PeekOperator<T> extends uz0<T, T> {
	public final tv0<? super T> consumer;

	public PeekOperator(ct0<T> source, tv0<? super T> consumer) {
		super(source);
		this.consumer = consumer;
	}

	@Override
	public void l6(bd2<? super T> subscriber) {
		// A subscriber of type ow0 gets the variant that also forwards o(T) and passes its boolean
		// result through.
		if (subscriber instanceof ow0) {
			i.k6((new ConditionalPeekSubscriber<T>((ow0<? super T>) subscriber, consumer)));
		} else {
			i.k6(new PeekSubscriber<T>(subscriber, consumer));
		}
	}

	public static final class ConditionalPeekSubscriber<T> extends di1<T, T> {

		public final tv0<? super T> consumer;

		public ConditionalPeekSubscriber(ow0<? super T> actual, tv0<? super T> consumer) {
			super(actual);
			this.consumer = consumer;
		}

		@Override
		public void h(T t) {
			h.h(t);

			if (l == 0) {
				try {
					consumer.d(t);
				} catch (Throwable t2) {
					// Consumer failures go to e(...) instead of being thrown out of h(T).
					e(t2);
				}
			}
		}

		@Override
		public boolean o(T t) {
			final boolean result = h.o(t);
			try {
				// The downstream result is captured first, so it is still returned even when the
				// consumer throws.
				consumer.d(t);
			} catch (Throwable t2) {
				e(t2);
			}
			return result;
		}

		@uu0
		@Override
		public T poll() throws Exception {
			T t = j.poll();
			if (t != null) {
				// Here a consumer exception is not caught, so it propagates out of poll() to the
				// caller.
				consumer.d(t);
			}
			return t;
		}

		@Override
		public int r(int mode) {
			return f(mode);
		}
	}

	public static final class PeekSubscriber<T> extends ei1<T, T> {

		public final tv0<? super T> consumer;

		public PeekSubscriber(bd2<? super T> actual, tv0<? super T> consumer) {
			super(actual);
			this.consumer = consumer;
		}

		@Override
		public void h(T t) {
			// Once k is set, further items are dropped without reaching downstream or the
			// consumer.
			if (k) {
				return;
			}

			h.h(t);

			if (l == 0) {
				try {
					consumer.d(t);
				} catch (Throwable t2) {
					e(t2);
				}
			}
		}

		@uu0
		@Override
		public T poll() throws Exception {
			T t = j.poll();
			if (t != null) {
				consumer.d(t);
			}
			return t;
		}

		@Override
		public int r(int mode) {
			return f(mode);
		}
	}
	
	
}
