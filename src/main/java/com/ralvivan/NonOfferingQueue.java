/*
 * Base for queues that can only be drained: both offer overloads are final and always throw
 * UnsupportedOperationException. Extending AtomicInteger gives subclasses an atomic int for their
 * own state.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 仅提供消费功能的队列。<br>
 * 不能向其放入元素：调用 {@link #offer(Object)}, {@link #offer(Object, Object)} 会抛出异常。<br>
 *
 * @param <T> 队列主体元素类型
 */
public abstract class NonOfferingQueue<T> extends AtomicInteger implements QueueDisposable<T> {
    public static final long serialVersionUID = -1001730202384742097L;

    @Override
    public final boolean offer(T first, T second) {
        throw new UnsupportedOperationException("Should not be called");
    }
    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
