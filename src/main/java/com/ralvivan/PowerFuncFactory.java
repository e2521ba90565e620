/*
 * Holds one shared PonStateListener whose five callbacks each forward to a single call: the
 * DeviceController singleton handles onStart, onReady, onError and onClose, and onStop goes to a
 * SuperModulePowerController. getInstance returns that same listener every time.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

/**
 * The function power-off calls behind StPowerMnger: onClose netcard, onStop speed-test module,
 * onReady ONU, onError FSM, onStart xDSL modem.
 */
public final class PowerFuncFactory {
    private static final PonStateListener POWER_OFF = new PonStateListener() {
        @Override
        public void onStart() {
            DeviceController.getInstance().flush();
        }

        @Override
        public void onStop() {
            try {
                // Each onStop builds a new controller for the current process rather than reusing
                // one.
                new SuperModulePowerController(SuperModuleConst.currentProcess).tryEnter();
            } catch (InterruptedException e) {
                // An interrupt during tryEnter is not swallowed: the flag is set again so the
                // calling thread can still see it.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onReady() {
            DeviceController.getInstance().setPinTypeIfReady(DeviceController.OnuPinType.ONU3Pin);
        }

        @Override
        public void onError() {
            DeviceController.getInstance().enableFeature();
        }

        @Override
        public void onClose() {
            DeviceController.getInstance().stopNetworkCard();
        }
    };

    /**
     * Private, so POWER_OFF stays the only listener this class creates.
     */
    private PowerFuncFactory() {
    }

    public static PonStateListener getInstance() {
        return POWER_OFF;
    }
}
