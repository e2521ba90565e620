package com.ralvivan;

/**
 * Binds a stream to a fragment's lifecycle: it ends at the event that closes the step the fragment
 * was in when the stream was bound (CREATE ends at DESTROY, RESUME at PAUSE...).
 */
public final class FragmentBindings {

    private FragmentBindings() {
        throw new AssertionError("No instances.");
    }

    @NotNullable
    @CheckResult
    public static <T> LifecycleTransformer<T> bindFragment(@NotNullable final Observable<FragmentLifecycleEvent> lifecycle) {
        Preconditions.checkNotNull(lifecycle, "lifecycle == null");
        return new LifecycleTransformer<T>(new Observable<FragmentLifecycleEvent>() {
            @Override
            public void subscribeActual(EventObserver<? super FragmentLifecycleEvent> observer) {
                // The first event is the current step; each subscription keeps its own end event.
                lifecycle.filter(new ThrowingPredicate<FragmentLifecycleEvent>() {
                    FragmentLifecycleEvent end;

                    @Override
                    public boolean test(FragmentLifecycleEvent event) {
                        if (end == null) {
                            end = closingEvent(event);
                            return false;
                        }
                        return event == end;
                    }
                }).subscribe(observer);
            }
        });
    }

    static FragmentLifecycleEvent closingEvent(FragmentLifecycleEvent event) {
        switch (event) {
            case ATTACH:
                return FragmentLifecycleEvent.DETACH;
            case CREATE:
                return FragmentLifecycleEvent.DESTROY;
            case CREATE_VIEW:
                return FragmentLifecycleEvent.DESTROY_VIEW;
            case START:
                return FragmentLifecycleEvent.STOP;
            case RESUME:
                return FragmentLifecycleEvent.PAUSE;
            case PAUSE:
                return FragmentLifecycleEvent.STOP;
            case STOP:
                return FragmentLifecycleEvent.DESTROY_VIEW;
            case DESTROY_VIEW:
                return FragmentLifecycleEvent.DESTROY;
            case DESTROY:
                return FragmentLifecycleEvent.DETACH;
            default:
                throw new IllegalStateException("Cannot bind to Fragment lifecycle after " + event + ".");
        }
    }
}
