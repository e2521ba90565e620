package com.ralvivan;

/**
 * Base of the push sources without back-pressure; subclasses deliver to subscribeActual.
 */
public abstract class Observable<T> implements ObservableSource4<T> {

    @Override
    public final void subscribe(EventObserver<? super T> observer) {
        ObjectHelper.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }

    public abstract void subscribeActual(@NonNull2 EventObserver<? super T> observer);
}
