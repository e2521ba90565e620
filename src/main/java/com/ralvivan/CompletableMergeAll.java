/*
 * Waits for every completable source to terminate and only then signals the downstream, completing
 * when no error was gathered and otherwise emitting what ErrorCollector.terminate returns.
 * subscribeActual shares a DisposableSet, an ErrorCollector and a remaining counter with one
 * InnerObserver per source. Whichever party drops the counter to zero, an inner observer or the
 * end of the subscribe loop, delivers the terminal event.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 表示所有运行序列都结束后，才会发送结束事件。
 * <br>
 * 各序列的异常会被收集，待所有序列都结束后，再将异常发送给下游。
 *
 */
public final class CompletableMergeAll
        extends Completable
{

    /**
     * 多个运行序列
     */
    public final CompletableSource[]                     sources;

    /**
     * 构造函数
     *
     * @param sources 多个运行序列
     */
    public CompletableMergeAll(CompletableSource[] sources) {
        this.sources = sources;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        DisposableSet set = new DisposableSet();
        // One extra count is held by the subscribe loop so that sources finishing synchronously
        // cannot reach zero mid-loop; with two sources the counter starts at 3, each completion
        // takes off one, and the decrement after the loop settles it.
        AtomicInteger wip = new AtomicInteger(sources.length + 1);

        ErrorCollector errors = new ErrorCollector();

        observer.onSubscribe(set);

        for (CompletableSource c : sources) {
            // After disposal the loop stops and no terminal event is sent.
            if (set.isDisposed()) {
                return;
            }
            if (c == null) {
                // A null source counts as a source that already finished with an error.
                errors.addError(new NullPointerException("A completable source is null"));
                wip.decrementAndGet();
                continue;
            }

            c.subscribe(new InnerObserver(observer, set, errors, wip));
        }

        if (wip.decrementAndGet() == 0) {
            Throwable ex = errors.terminate();
            if (ex == null) {
                observer.onComplete();
            } else {
                observer.onError(ex);
            }
        }
    }

    /**
     * 内部观察者，每个运行序列结束时减少剩余计数，全部结束后通知下游
     *
     */
    public static final class InnerObserver
            implements CallbackObserver
    {
        public final CallbackObserver               downstream;

        public final DisposableSet                  upstream;

        public final ErrorCollector                errors;

        public final AtomicInteger                  remaining;
        /**
         * 内部观察者
         *
         * @param observer onXxx 调用主体观察者
         * @param set 取消序列对象
         * @param errors 错误 列表
         * @param wip 未结束序列的数量
         */
        public InnerObserver(final CallbackObserver observer, final DisposableSet set, final ErrorCollector errors, final AtomicInteger wip)
        {
            this.downstream = observer;
            this.upstream = set;
            this.errors = errors;
            this.remaining = wip;
        }

        @Override
        public void onError(Throwable e) {
            // When the collector refuses the error it goes to RxJavaPlugins.onError and this
            // source is not counted as done.
            if (errors.addError(e)) {
                onSourceDone();
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            onSourceDone();
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream.add(d);
        }

        /**
         * 源结束时事件
         */
        public void onSourceDone() {
            // Only the decrement that reaches zero, here or after the subscribe loop, terminates
            // the downstream.
            if (remaining.decrementAndGet() == 0) {

                Throwable ex = errors.terminate();
                if (ex == null) {
                    downstream.onComplete();
                } else {
                    downstream.onError(ex);
                }
            }
        }
    }

}
