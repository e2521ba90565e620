package com.ralvivan;

/**
 * 将上游转换为下游
 *
 * @param <Upstream> 上流事件的类型
 * @param <Downstream> 下游事件的类型
 */
public interface EventTransformer<Upstream, Downstream> {

	/**
	 * Reduces the whole upstream flow to at most one downstream value.
	 */
	@NonNull
	MaybeSource<Downstream> apply(@NonNull Flow<Upstream> upstream);
}
