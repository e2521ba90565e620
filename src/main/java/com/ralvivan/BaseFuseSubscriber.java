/*
 * Sits between an upstream source and a downstream EventObserver as both observer and fused queue.
 * onSubscribe stores the upstream Disposable, also keeps it as a queue when it is a
 * QueueDisposable, and hands itself downstream between the beforeDownstream and afterDownstream
 * hooks. Terminal signals pass through once, guarded by the shared done flag. Subclasses negotiate
 * fusion with transitiveBoundaryFusion, and isEmpty, clear, dispose and isDisposed delegate to the
 * stored upstream.
 */
package com.ralvivan;

/**
 * 可融合观察者的基类，保存上游Disposable与队列，并防止重复的完成或错误信号。
 * <p>
 * 注意：T是上游值类型，R是下游值类型。
 * @param <T> 输入值的类型
 * @param <R> 输出值的类型
 */
public abstract class BaseFuseSubscriber<T, R> implements EventObserver<T>, QueueDisposable<R> {

    public final EventObserver<? super R> actual;

    public Disposable upstream;

    /**
     * Null unless the upstream given to onSubscribe is a QueueDisposable; isEmpty and clear
     * dereference it, so they need a fusable upstream.
     */
    public QueueDisposable<T> queueSubscription;

    public boolean done;

    /**
     * Stays 0 until transitiveBoundaryFusion gets a non-zero mode back from upstream.
     */
    public int sourceMode;

    public BaseFuseSubscriber(EventObserver<? super R> actual) {
        this.actual = actual;
    }

    /**
     * 在下游onSubscribe()之前调用，此时upstream已设置为新的Disposable。
     * @return true则调用下游onSubscribe()
     */
    public boolean beforeDownstream() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSubscribe(Disposable d) {
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            if (d instanceof QueueDisposable) {
                this.queueSubscription = (QueueDisposable<T>) d;
            }

            if (beforeDownstream()) {

                actual.onSubscribe(this);

                afterDownstream();
            }
        }
    }

    /**
     * 在下游onSubscribe()被调用后立即调用
     */
    public void afterDownstream() {

    }

    @Override
    public void onError(Throwable t) {
        // A second error after termination goes to RxJavaPlugins.onError instead of downstream.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }

        done = true;

        actual.onError(t);
    }

    @Override
    public void onComplete() {
        // 数据源应避免发送onComplete/onError超过一次
        if (done) {
            return;
        }

        done = true;

        actual.onComplete();
    }

    @Override
    public final boolean offer(R v1, R v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(R v) {
        throw new UnsupportedOperationException("Should not be called!");
    }


    /**
     * 释放上游并以错误终止
     * @param t 要传递的错误
     */
    public final void fail(Throwable t) {
        // If throwIfFatal throws, upstream is not disposed and onError is not called.
        Exceptions.throwIfFatal(t);
        upstream.dispose();
        onError(t);
    }

    /**
     * 若上游可融合且请求的模式不含边界标志位(4)，则向上游请求融合并记录所得模式。
     * @param mode 请求的融合模式(bit-set)
     * @return 确定的融合模式，无法融合时为0
     */
    public final int transitiveBoundaryFusion(int mode) {

        QueueDisposable<T> qs = queueSubscription;
        // Example: mode 3 is passed upstream, while mode 7 has bit 4 set and returns 0 without
        // asking.
        if (qs != null && (mode & 4) == 0) {
            int m = qs.requestFusion(mode);
            if (m != 0) {

                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return queueSubscription.isEmpty();
    }

    @Override
    public void clear() {
        queueSubscription.clear();
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }
}
