/*
 * Adapts FlatMapCompletable to a Flowable: each subscriber gets its own FlatMapCompletable, built
 * from the stored source, mapper, error mode and concurrency limit. That operator is then
 * subscribed through a SubscriberAdapter that wraps the subscriber.
 */
package com.ralvivan;

/**
 * The Flowable form of FlatMapCompletable: emits no item and ends as the inner completables do.
 */
public final class FlowableFlatMapCompletable<T> extends Flowable<T> {

    final Flowable<T> source;
    final Function<? super T, ? extends EventConsumer> mapper;
    final boolean delayErrors;
    final int maxConcurrency;

    public FlowableFlatMapCompletable(Flowable<T> source, Function<? super T, ? extends EventConsumer> mapper,
                                      boolean delayErrors, int maxConcurrency) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        // The operator is built again on every call, so no operator object is shared between
        // subscribers.
        new FlatMapCompletable<T>(source, mapper, delayErrors, maxConcurrency).subscribe(new SubscriberAdapter<T>(s));
    }
}
