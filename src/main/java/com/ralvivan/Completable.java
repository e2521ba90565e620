package com.ralvivan;

/**
 * Base of the sources that only complete or fail; subclasses deliver to subscribeActual.
 */
public abstract class Completable implements CompletableSource, EventConsumer {

    @Override
    public final void subscribe(CallbackObserver observer) {
        ObjectHelper.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
            NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            npe.initCause(ex);
            throw npe;
        }
    }

    @Override
    public final void accept(CallbackObserver observer) {
        subscribe(observer);
    }

    /** Starts this completable with no handler; an error goes to RxJavaPlugins. */
    public final Disposable subscribe() {
        DisposableObserverImpl observer = new DisposableObserverImpl();
        subscribe(observer);
        return observer;
    }

    public abstract void subscribeActual(CallbackObserver observer);
}
