package com.ralvivan;

/**
 * Transforms an upstream of {@code Upstream} into a source of {@code Downstream}.
 */
public interface Transformer3<Upstream, Downstream> {

    /**
     * @param upstream the upstream to transform
     *
     * @return the transformed source of {@code Downstream}
     */
    @NonNullHint
    ObservableSource2<Downstream> apply(@NonNullHint Maybe<Upstream> upstream);
}
