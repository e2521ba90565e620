package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * The hub of the super module: the module of the current process and its keep-alive. The SDK's
 * module facades extend it and reach the module through {@link #module}.
 */
public class HeartBeatHelper {
    /**
     * Set by init; until then a module that does nothing.
     */
    public static ProcessState.ModuleApi module = new NoOpModuleApi(null);

    public static HeartBeatControl heartBeat;

    /**
     * Makes processType the current process and powers its module on. The module's property
     * report, state codes and power-off report go to callback.
     */
    public static void init(SuperModuleConst.ProcessEnum processType,
                            SuperModuleOpenApi.ModuleInitUiCallback callback) throws InterruptedException {
        SuperModuleConst.currentProcess = processType;
        Gate gate = SuperModuleProcessFactory.create(processType);
        module = gate == null ? new NoOpModuleApi(gate) : new SpeedModuleManager(gate, callback);
        module.powerOnModule();
    }

    public static void destroy() throws InterruptedException {
        module.powerOffModule();
    }

    /**
     * Like destroy(), with the power-off results going to callback.
     */
    public static void destroy(SuperModuleOpenApi.ModuleInitUiCallback callback) throws InterruptedException {
        SpeedModuleManager.initCallback = callback;
        destroy();
    }

    public static int checkFirmwareUpdate() throws InterruptedException {
        return module.checkFirmwareVersion();
    }

    public static boolean updateFirmwareByItself() throws InterruptedException {
        return module.updateFirmwareByItself();
    }

    public static boolean updateFirmware(String filePath) throws InterruptedException {
        return module.updateFirmware(filePath);
    }

    /**
     * Enabling makes a new HeartBeatManager, whose init takes over the link's notifications, so
     * the module's heartbeat answers reach it.
     */
    public static void setKeepHeartBeat(boolean keep) {
        if (keep) {
            if (heartBeat != null) {
                heartBeat.setHeartBeatEnabled(false);
            }
            heartBeat = new HeartBeatManager();
        }
        if (heartBeat != null) {
            heartBeat.setHeartBeatEnabled(keep);
        }
    }
}
