/*
 * Stand-in for ButterKnife's runtime, which needs generated binding classes: bind() looks up
 * the view of each @BindView field by its id and sets the field.
 */
package butterknife;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public final class ButterKnife {

    private ButterKnife() {
    }

    public static void bind(Activity target) {
        bind(target, target.getWindow().getDecorView());
    }

    public static void bind(Object target, View source) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                View view = source.findViewById(bindView.value());
                if (view == null) {
                    throw new IllegalStateException("No view with id " + bindView.value() + " for field " + field.getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
