package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one upstream Disposable plus extra resources. Disposing releases both together.
 */
public abstract class AbstractResourceObserver<T> implements EventObserver<T>, Disposable {

    /** The active subscription. */
    public final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    public final DisposableSet resources = new DisposableSet();

    @Override
    public final void onSubscribe(@NonNull Disposable s) {
        // onStart runs only when setOnce accepts this upstream, never for a second setDisposable.
        if (DisposableHelper.setOnce(upstream, s)) {
            onStart();
        }
    }

    /**
     * Adds a Disposable resource to this AbstractResourceObserver which will be disposed
     * when {@link #dispose()} is called.
     * @param resource the Disposable resource to add, nulls are not allowed
     */
    public final void addResource(@NonNull Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        resources.add(resource);
    }

    /**
     * Called once the single upstream {@link Disposable} is set via {@link #setDisposable(Disposable)}.
     */
    public void onStart() {
    }

    @Override
    public final boolean isDisposed() {
        // The result reflects only the upstream, not the added resources.
        return DisposableHelper.isDisposed(upstream.get());
    }

    @Override
    public final void dispose() {
        // Resources are disposed only by the call that disposed upstream, so repeated dispose
        // calls do nothing more.
        if (DisposableHelper.dispose(upstream)) {
            resources.dispose();
        }
    }
}
