/*
 * Decisions for a failed run; each constant is a function that ignores the count and error and
 * returns itself.
 */
package com.ralvivan;

/**
 * 运行时异常的处理决策
 */
public enum RetryDecision implements BinaryFunction<Long, Throwable, RetryDecision> {
  STOP,//结束运行
  ERROR,//报告异常并且结束运行
  SKIP, //跳过本次运行
  RETRY;//尝试再次运行

  @Override
  public RetryDecision apply( Long count, Throwable error) {
    return this;
  }
}
