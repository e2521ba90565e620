/*
 * Implements ModuleApi for an absent module. Every factory method returns null, every boolean
 * operation returns false, checkFirmwareVersion returns 0, and the void methods do nothing.
 * Callers therefore need to check each result for null or false before using it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * 这种模块不存在，所有的操作都不能执行，也不能返回结果
 */
public final class NoOpModuleApi implements ProcessState.ModuleApi {
    /**
     * Stored by the constructor; no method in this class reads it.
     */
    private final Gate delegate;

    public NoOpModuleApi(Gate delegate) {
        this.delegate = delegate;
    }


    @Override
    public Dispatchable createSpeedTask() {
        return null;
    }

    @Override
    public boolean initUi(SuperModuleOpenApi.ModuleInitUiCallback initUiCallback) {
        return false;
    }

    @Override
    public FileOperationApi createTestTask() {
        return null;
    }

    @Override
    public boolean updateFirmware(String energyMode) {
        return false;
    }

    @Override
    public NetworkLayerTestControl createStatusTask() {
        return null;
    }

    @Override
    public QueryTaskApi createQueryTask() {
        return null;
    }

    @Override
    public void registerNotifier() {

    }

    @Override
    public boolean updateFirmwareByItself() throws InterruptedException {
        return false;
    }

    @Override
    public int checkFirmwareVersion() throws InterruptedException {
        // 0 comes back without any firmware being queried.
        return 0;
    }

    @Override
    public NetSetController createDataTask() {
        return null;
    }

    @Override
    public ToggleState createToggleTask() {
        return null;
    }

    @Override
    public SpeedTestApi createUiTask(SpeedTestOpenApi.UICallback callback) {
        return null;
    }

    @Override
    public boolean powerOffModule() {
        return false;
    }

    @Override
    public void powerOnModule() {

    }
}
