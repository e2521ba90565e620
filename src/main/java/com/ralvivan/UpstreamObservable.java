package com.ralvivan;

/**
 * An Observable operator over one upstream source.
 */
public abstract class UpstreamObservable<T, U> extends Observable<U> {

    public final ObservableSource4<T> source;

    public UpstreamObservable(ObservableSource4<T> source) {
        this.source = source;
    }
}
