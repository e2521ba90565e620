package com.ralvivan;

/**
 * The states a progress goes through; CsStateSwitchMap maps Done and Ready to switch cases.
 */
public enum ProgressState {
    Ready,
    Done
}
