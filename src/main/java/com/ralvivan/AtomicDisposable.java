/*
 * Holds one Disposable in an AtomicReference and forwards set, replace, dispose and isDisposed to
 * DisposableHelper on that reference, so the slot can be swapped and disposed from several
 * threads.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicDisposable implements Disposable {
  public final AtomicReference<Disposable> ref;

  public AtomicDisposable() {
    ref = new AtomicReference<>();
  }

  public AtomicDisposable(@Nullable Disposable d) {
    ref = new AtomicReference<>(d);
  }

  @Nullable
  public Disposable get() {
    Disposable current = ref.get();
    // The DISPOSED sentinel is never handed out; callers get Disposables.empty() in its place.
    return current == DisposableHelper.DISPOSED ? Disposables.empty() : current;
  }

  public boolean set(@Nullable Disposable d) {
    return DisposableHelper.set(ref, d);
  }

  public boolean replace(@Nullable Disposable d) {
    return DisposableHelper.replace(ref, d);
  }

  @Override
  public boolean isDisposed() {
    return DisposableHelper.isDisposed(ref.get());
  }

  @Override
  public void dispose() {
    DisposableHelper.dispose(ref);
  }
}
