/*
 * Array indexed by ProgressState ordinal: Done maps to 1, Ready maps to 2, and every other
 * constant keeps 0.
 */
package com.ralvivan;

/**
 * ProgressState 到 switch 分支序号的映射
 */
public final class CsStateSwitchMap {
    public static final int[] $SwitchMap$com$senter$ProgressState = new int[ProgressState.values().length];

    static {
        $SwitchMap$com$senter$ProgressState[ProgressState.Done.ordinal()] = 1;
        $SwitchMap$com$senter$ProgressState[ProgressState.Ready.ordinal()] = 2;
    }
}
