/*
 * Fragment base that pushes each lifecycle callback into lifecycleSubject as a
 * FragmentLifecycleEvent, so streams can be tied to the fragment's lifecycle through
 * bindUntilEvent, lifecycle or lifecycleObservable. Events on the way up (ATTACH, CREATE,
 * CREATE_VIEW, START, RESUME) are sent after the super call, and those on the way down (PAUSE,
 * STOP, DESTROY_VIEW, DETACH, DESTROY) before it, so observers see the fragment already in, or
 * still in, each state. Overrides must call super, or that event is never sent.
 */
package com.ralvivan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

public abstract class RxActivityBase extends Fragment implements LifecycleEventProvider<FragmentLifecycleEvent> {

    /**
     * Created once per fragment and fed only by the lifecycle callbacks below.
     */
    public final EventSubject<FragmentLifecycleEvent> lifecycleSubject = EventSubject.create();

    @Override
    @NonNull
    @Nullable
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentLifecycleEvent event) {
        // Passes the subject together with the caller's chosen event to LifecycleBindings;
        // lifecycle() instead leaves the choice of event to FragmentBindings.
        return LifecycleBindings.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @CallSuper
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY);
        super.onDestroy();
    }
    @Override
    @CallSuper
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    @NonNull
    @Nullable
    public final <T> LifecycleTransformer<T> lifecycle() {
        return FragmentBindings.bindFragment(lifecycleSubject);
    }

    @Override
    @NonNull
    @Nullable
    public final Observable<FragmentLifecycleEvent> lifecycleObservable() {
        return lifecycleSubject.asEventStream();
    }

    @Override
    @CallSuper
    public void onDetach() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DETACH);
        super.onDetach();
    }

    @Override
    @CallSuper
    public void onPause() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentLifecycleEvent.RESUME);
    }

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentLifecycleEvent.START);
    }

    @Override
    @CallSuper
    public void onStop() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentLifecycleEvent.ATTACH);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        lifecycleSubject.onNext(FragmentLifecycleEvent.CREATE_VIEW);
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        lifecycleSubject.onNext(FragmentLifecycleEvent.CREATE);
    }
}
