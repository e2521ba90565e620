/*
 * Declares one operation turning a Flowable of upstream values into a downstream Publisher.
 */
package com.ralvivan;

public interface ValueTransformer<Upstream, Downstream> {

	@NonNull
	Publisher<Downstream> apply(@NonNull Flowable<Upstream> upstream);
}
