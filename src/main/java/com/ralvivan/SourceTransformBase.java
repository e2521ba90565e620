/*
 * Base for Flowable operators that wrap one upstream Flowable. It rejects a null source when
 * constructed and exposes the source through source().
 */
package com.ralvivan;

public abstract class SourceTransformBase<T, R> extends Flowable<R> implements HasSource<T> {

    public final Flowable<T> source;

    public SourceTransformBase(Flowable<T> source) {
        this.source = ObjectHelper.requireNonNull(source, "source is null");
    }

    @Override
    public final Publisher<T> source() {
        return source;
    }

}
