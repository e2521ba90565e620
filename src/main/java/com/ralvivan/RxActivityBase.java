package com.ralvivan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Emits each lifecycle event on lifecycleSubject so subscriptions can be bound to one of them.
 * Start-side events are emitted after the super call, and teardown events before it.
 */
public abstract class RxActivityBase extends df implements yr0<es0> {

    public final ql1<es0> lifecycleSubject = ql1.p8();

    @Override
    @NonNull
    @Nullable
    public final <T> zr0<T> f(@NonNull es0 event) {
        return bs0.c(lifecycleSubject, event);
    }

    @Override
    @o
    public void B0() {
        // The event goes out before super, so bound subscribers end before the superclass tears
        // down.
        lifecycleSubject.h(es0.DESTROY);
        super.B0();
    }
    @Override
    @o
    public void D0() {
        lifecycleSubject.h(es0.DESTROY_VIEW);
        super.D0();
    }

    @Override
    @NonNull
    @Nullable
    public final <T> zr0<T> g() {
        return gs0.b(lifecycleSubject);
    }

    @Override
    @NonNull
    @Nullable
    public final st0<es0> i() {
        return lifecycleSubject.d3();
    }

    @Override
    @o
    public void E0() {
        lifecycleSubject.h(es0.DETACH);
        super.E0();
    }

    @Override
    @o
    public void M0() {
        lifecycleSubject.h(es0.PAUSE);
        super.M0();
    }

    @Override
    @o
    public void R0() {
        // Calls super first, so subscribers see RESUME only after the superclass has finished.
        super.R0();
        lifecycleSubject.h(es0.RESUME);
    }

    @Override
    @o
    public void T0() {
        super.T0();
        lifecycleSubject.h(es0.START);
    }

    @Override
    @o
    public void U0() {
        lifecycleSubject.h(es0.STOP);
        super.U0();
    }

    @Override
    @o
    public void s0(Activity activity) {
        super.s0(activity);
        lifecycleSubject.h(es0.ATTACH);
    }

    @Override
    @o
    public void V0(View view, @Nullable Bundle bundle) {
        super.V0(view, bundle);
        lifecycleSubject.h(es0.CREATE_VIEW);
    }

    @Override
    @o
    public void w0(@Nullable Bundle bundle) {
        super.w0(bundle);
        lifecycleSubject.h(es0.CREATE);
    }
}
