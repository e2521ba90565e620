/*
 * Completes or fails as soon as the first of several completable sources terminates, then disposes
 * the others. subscribeActual takes the sources from the array or, when that is null, from the
 * iterable, hands the downstream a shared DisposableSet and subscribes a single MergeObserver to
 * every source. That observer adds each upstream Disposable to the set, and a shared AtomicBoolean
 * lets only the first terminal event through; later errors go to RxJavaPlugins.onError and later
 * completions are dropped. With no sources the downstream completes at once.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 订阅多个运行序列，以最先结束的序列的结果作为本序列的结果
 *
 */
public final class CompletableMerge
        extends Completable
{
    /**
     * 多个运行序列数组
     */
    public final CompletableSource[]                     sources;

    /**
     * 多个运行序列的可迭代对象
     */
    public final Iterable<? extends CompletableSource>   sourceIterable;

    /**
     * 构造函数，sources 为 null 时使用 sourceIterable
     *
     * @param sources 运行序列
     *
     * @param sourceIterable 多个运行序列的可迭代对象
     */
    public CompletableMerge(CompletableSource[] sources, Iterable<? extends CompletableSource> sourceIterable) {
        this.sources = sources;
        this.sourceIterable = sourceIterable;
    }

    @Override
    public void subscribeActual(CallbackObserver observer) {
        CompletableSource[] sources = this.sources;
        int n;
        if (sources == null) {
            // The iterable path copies into a growable array of 8 slots; a null element or an
            // exception thrown while iterating is reported through EmptyDisposable.error before
            // any source is subscribed.
            sources = new CompletableSource[8];
            n = 0;
            try {
                for (CompletableSource element : sourceIterable) {

                    if (element == null) {
                        EmptyDisposable.error(new NullPointerException("One of the sources is null"), observer);
                        return;
                    }

                    if (n == sources.length) {
                        // Grows by a quarter: a full array of 8 becomes 10, then 12, then 15.
                        CompletableSource[] b = new CompletableSource[n + (n >> 2)];
                        System.arraycopy(sources, 0, b, 0, n);
                        sources = b;
                    }

                    sources[n++] = element;
                }
            } catch (Throwable e) {
                // Fatal throwables are rethrown; any other becomes an onError to the observer.
                Exceptions.throwIfFatal(e);
                EmptyDisposable.error(e, observer);
                return;
            }

        }
        else {
            n = sources.length;
        }

        DisposableSet set = new DisposableSet();
        // onSubscribe comes before any source is subscribed, so the downstream can cancel early,
        // and every inner Disposable ends up in this set.
        observer.onSubscribe(set);

        AtomicBoolean once = new AtomicBoolean();
        MergeObserver parent = new MergeObserver(once, set, observer);

        for (int i = 0; i < n; i++) {
            CompletableSource c = sources[i];

            // Stops subscribing once an earlier source has terminated the merge or the downstream
            // has disposed.
            if (set.isDisposed()) {
                return;
            }

            if (c == null) {
                Throwable e = new NullPointerException("One of the sources is null");
                // A null array element is handled like a source error: it reaches the downstream
                // only if nothing has terminated yet.
                if (once.compareAndSet(false, true)) {
                    set.dispose();
                    observer.onError(e);
                } else {
                    RxJavaPlugins.onError(e);
                }
                return;
            }

            c.subscribe(parent);
        }

        // Only an empty source list completes here; otherwise completion comes through
        // MergeObserver.
        if (n == 0) {
            observer.onComplete();
        }
    }

    /**
     * 内部观察器，只转发最先到达的结束事件
     */
    public static final class MergeObserver
            implements CallbackObserver
    {
        /**
         * One instance is subscribed to every source, so these three are shared across all of
         * them; once is the first-terminal flag.
         */
        public final AtomicBoolean                  once;
        public final DisposableSet                  set;
        public final CallbackObserver               observer;

        /**
         * 构造函数
         *
         * @param once 是否已结束
         * @param set 取消序列对象
         * @param observer onXxx 的执行对象
         */
        public MergeObserver(AtomicBoolean once, DisposableSet set, CallbackObserver observer)
        {
            this.once = once;
            this.set = set;
            this.observer = observer;
        }
        @Override
        public void onError(Throwable e) {
            // Disposing the set before signalling cancels the remaining sources; a second error
            // cannot go downstream, so it goes to the global handler.
            if (once.compareAndSet(false, true)) {
                set.dispose();
                observer.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }
        @Override
        public void onComplete() {
            if (once.compareAndSet(false, true)) {
                set.dispose();
                observer.onComplete();
            }
        }
        @Override
        public void onSubscribe(Disposable d) {
            set.add(d);
        }
    }
}
