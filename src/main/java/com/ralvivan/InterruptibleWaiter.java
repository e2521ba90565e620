package com.ralvivan;

/**
 * 可中断等待控制接口
 */
public interface InterruptibleWaiter extends Api {
    /**
     * 等待主体准备完成
     * @return 结果
     * @see #awaitDone()
     * @exception InterruptedException
     */
    boolean awaitReady() throws InterruptedException;
    /**
     * 等待主体完成返回结果
     * @return 结果 true/ false
     * @exception InterruptedException
     */
    boolean awaitDone() throws InterruptedException;

}
