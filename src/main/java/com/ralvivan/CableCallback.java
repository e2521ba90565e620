/*
 * Callback contract for cable detection results, with two state code constants for callers and
 * implementers.
 */
package com.ralvivan;

/**
 * 网线检测回调
 */

public interface CableCallback {
    int CABLE_STATE_A =171;
    int CABLE_STATE_B =172;
    void ICableCallback(int callbackType, int errorCode, int state, Object obj);
}
