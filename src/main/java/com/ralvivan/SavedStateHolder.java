package com.ralvivan;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * 可以参与保存Activity状态的组件
 */
public interface SavedStateHolder extends LifecycleOwner {
    /**
     * 保存信息
     */
    @NonNull
    SavedStateRegistry getSavedStateRegistry();
}
