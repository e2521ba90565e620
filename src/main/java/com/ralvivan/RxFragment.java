/*
 * Fragment base that publishes each lifecycle callback as a FragmentLifecycleEvent on one shared
 * subject, which callers use to bind streams to the lifecycle. Startup callbacks (attach, create,
 * view created, start, resume) emit after calling super, once the fragment has reached that state.
 * Teardown callbacks (pause, stop, destroy view, destroy, detach) emit before super, so
 * subscriptions bound to them end while the fragment is still in the earlier state.
 */
package com.ralvivan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class RxFragment extends Fragment implements LifecycleEventProvider<FragmentLifecycleEvent> {
    public final EventSubject<FragmentLifecycleEvent> lifecycleSubject = EventSubject.create();
    @Override
    @NotNullable
    @CheckResult
    public final Observable<FragmentLifecycleEvent> lifecycleObservable() {
        return lifecycleSubject.asEventStream();
    }

    @Override
    @NotNullable
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NotNullable FragmentLifecycleEvent event) {
        // Passes the shared subject and the chosen end event to LifecycleBindings.
        return LifecycleBindings.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NotNullable
    @CheckResult
    public final <T> LifecycleTransformer<T> lifecycle() {
        // Leaves the choice of end event to FragmentBindings, which receives the same subject.
        return FragmentBindings.bindFragment(lifecycleSubject);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentLifecycleEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentLifecycleEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentLifecycleEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentLifecycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentLifecycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Emitted before super.onPause, so observers react before the fragment pauses.
        lifecycleSubject.onNext(FragmentLifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DETACH);
        super.onDetach();
    }
}
