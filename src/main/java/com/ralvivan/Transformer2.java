package com.ralvivan;

/**
 * 将一个Flowable变换为另一种反应类型。
 * @param <T> 上游Flowable的值类型
 * @param <R> 变换结果的类型
 */
public interface Transformer2<T, R> {
  /**
   * 变换上游Flowable。
   * @param upstream 上游Flowable实例
   * @return 变换的结果
   */
  @NonNull2
  R apply(@NonNull2 Flowable<T> upstream) ;
}
