package com.ralvivan;

/**
 * Maps an observer of Downstream values to an observer of Upstream values, and may throw.
 */
public interface FlowTransformer<Downstream, Upstream> {

    @NonNull2
    EventObserver<? super Upstream> apply(@NonNull2 EventObserver<? super Downstream> upstream) throws Exception;
}
