package com.ralvivan;

/**
 * Turns an Observable upstream into the source handed downstream.
 */
public interface ObservableTransformer<Upstream, Downstream> {

    @NonNull
    ObservableSource4<Downstream> apply(@NonNull Observable<Upstream> upstream);
}
