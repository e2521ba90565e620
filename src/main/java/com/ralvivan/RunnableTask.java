/*
 * Holds an Action; accept runs it and throws whatever ExceptionHelper.propagate returns for any
 * Throwable raised.
 */
package com.ralvivan;

final public class RunnableTask extends ReferenceHolder<Action> {


    public static final long serialVersionUID = -8219729196779211169L;

    public RunnableTask(Action runnable) {
        super(runnable);
    }

    @Override
    public void accept(@NonNull2 Action action) {
        try {
            action.run();
        } catch (Throwable t) {
            throw ExceptionHelper.propagate(t);
        }
    }
}
