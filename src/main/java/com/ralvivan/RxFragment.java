package com.ralvivan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Publishes each lifecycle step to lifecycleSubject so streams can be bound to end at a chosen
 * event.
 */
public abstract class RxFragment extends Fragment implements LifecycleEventProvider<FragmentLifecycleEvent> {
    public final EventSubject<FragmentLifecycleEvent> lifecycleSubject = EventSubject.create();
    @Override
    @NotNullable
    @CheckResult
    public final EventStream<FragmentLifecycleEvent> lifecycleObservable() {
        return lifecycleSubject.asEventStream();
    }

    @Override
    @NotNullable
    @CheckResult
    public final <T> LifecycleBinding<T> bindUntilEvent(@NotNullable FragmentLifecycleEvent event) {
        return LifecycleBindings.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NotNullable
    @CheckResult
    public final <T> LifecycleBinding<T> lifecycle() {
        return FragmentBindings.bindFragment(lifecycleSubject);
    }

    @Override
    public void s0(Activity activity) {
        // The ATTACH, CREATE, CREATE_VIEW, START and RESUME events go out after the superclass
        // call. Subscribers see the fragment already in that state.
        super.s0(activity);
        lifecycleSubject.onNext(FragmentLifecycleEvent.ATTACH);
    }

    @Override
    public void w0(@Nullable Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        lifecycleSubject.onNext(FragmentLifecycleEvent.CREATE);
    }

    @Override
    public void V0(View view, @Nullable Bundle savedInstanceState) {
        super.V0(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentLifecycleEvent.CREATE_VIEW);
    }

    @Override
    public void T0() {
        super.T0();
        lifecycleSubject.onNext(FragmentLifecycleEvent.START);
    }

    @Override
    public void R0() {
        super.R0();
        lifecycleSubject.onNext(FragmentLifecycleEvent.RESUME);
    }

    @Override
    public void M0() {
        // The PAUSE, STOP, DESTROY_VIEW, DESTROY and DETACH events go out before the superclass
        // call. Bound streams end while the fragment is still in its earlier state.
        lifecycleSubject.onNext(FragmentLifecycleEvent.PAUSE);
        super.M0();
    }

    @Override
    public void U0() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.STOP);
        super.U0();
    }

    @Override
    public void D0() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY_VIEW);
        super.D0();
    }

    @Override
    public void B0() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY);
        super.B0();
    }

    @Override
    public void E0() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DETACH);
        super.E0();
    }
}
