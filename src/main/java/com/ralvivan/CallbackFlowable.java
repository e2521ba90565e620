/*
 * Turns a Publisher into a completion-only signal for a CallbackObserver. The subscriber requests
 * every item, drops them, and passes on only the error or the completion. The subscriber itself is
 * the Disposable the observer receives, and disposing it cancels the upstream subscription.
 */
package com.ralvivan;

public final class CallbackFlowable<T> extends Completable {

    public final Publisher<T> source;

    public CallbackFlowable(Publisher<T> source) {
        this.source = source;
    }


    @Override
    public void subscribeActual(CallbackObserver callbackObserver) {
        source.subscribe(new CallbackSubscriber<>(callbackObserver));
    }

    final public static class CallbackSubscriber<T> implements FlowableSubscriber<T>, Disposable {

        public final CallbackObserver observer;

        public Subscription subscription;

        public CallbackSubscriber(CallbackObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Only the first subscription is accepted; validate rejects any later one.
            if (SubscriptionHelper.validate(subscription, s)) {
                this.subscription = s;

                // The observer receives the disposable before anything is requested, so it can
                // cancel before items flow.
                observer.onSubscribe(this);

                // Items are ignored, so an unbounded request lets the source run to its terminal
                // event.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {

        }

        @Override
        public void onError(Throwable t) {
            observer.onError(t);
        }

        @Override
        public void onComplete() {
            observer.onComplete();
        }

        @Override
        public void dispose() {
            subscription.cancel();
            // Replacing the subscription with the CANCELLED marker is what isDisposed compares
            // against.
            subscription = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return subscription == SubscriptionHelper.CANCELLED;
        }
    }
}
