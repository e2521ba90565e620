package com.ralvivan;

/**
 * Subscribes to the source with a subscriber that maps each value to an inner Publisher.
 *
 * @param <T> the value type of the upstream
 * @param <R> the value type of the inner Publishers
 */
public final class ObservableFlatMap<T, R> extends Flowable<R> {

    public final Publisher<T> source;

    public final Function<? super T, ? extends Publisher<? extends R>> mapper;

    public final int maxConcurrency;

    public final int prefetch;

    public final Scheduler scheduler;

    /**
     * Arguments are stored unchecked; limits and scheduler reach FlatMapSubscriber as given.
     */
    public ObservableFlatMap(Publisher<T> source,
                      Function<? super T, ? extends Publisher<? extends R>> mapper, int maxConcurrency, int prefetch, Scheduler scheduler) {
        this.source = source;
        this.mapper = mapper;
        this.maxConcurrency = maxConcurrency;
        this.prefetch = prefetch;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(Subscriber<? super R> subscriber) {
        // Each subscription builds its own FlatMapSubscriber, so no state is shared between
        // subscribers.
        source.subscribe(new FlatMapOperator.FlatMapSubscriber<>(subscriber, mapper, maxConcurrency, prefetch, scheduler));
    }
}
