package com.ralvivan;

/**
 * Transforms an upstream {@link Single} into a downstream one.
 *
 * @param <Upstream> the upstream value type
 * @param <Downstream> the downstream value type
 */
public interface StreamTransformer<Upstream, Downstream> {

    /**
     * The returned Single is what downstream subscribers use in place of upstream.
     */
    @NonNull2
    Flow<Downstream> apply(@NonNull2 Flow<Upstream> upstream);

}
