/*
 * Each static method fetches the PowerFuncFactory instance into the shared static field and fires
 * one PonStateListener callback: netcard fires onClose, speed test onStop, ONU onReady, FSM
 * onError and xDSL onStart.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.PonStateListener;
import com.ralvivan.PowerFuncFactory;

public class StPowerMnger {

    public static PonStateListener mIFuncPowerOff;

    public static void netcardFuncPowerShutdown() {
        mIFuncPowerOff = PowerFuncFactory.getInstance();
        mIFuncPowerOff.onClose();
    }

    public static void speedTestFuncPowerShutdown() {
        mIFuncPowerOff = PowerFuncFactory.getInstance();
        mIFuncPowerOff.onStop();
    }

    public static void onuFuncPowerShutdown() {
        mIFuncPowerOff = PowerFuncFactory.getInstance();
        mIFuncPowerOff.onReady();
    }

    public static void fsmFuncPowerShutdown() {
        mIFuncPowerOff = PowerFuncFactory.getInstance();
        mIFuncPowerOff.onError();
    }

    public static void xDSLFuncPowerShutdown() {
        mIFuncPowerOff = PowerFuncFactory.getInstance();
        mIFuncPowerOff.onStart();
    }
}
