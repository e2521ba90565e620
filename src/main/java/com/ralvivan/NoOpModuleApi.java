package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * 这种模块不存在，所有的操作都不能执行，也不能返回结果
 */
public final class NoOpModuleApi implements ProcessState.Module {
    private final Gate delegate;

    public NoOpModuleApi(Gate delegate) {
        this.delegate = delegate;
    }


    @Override
    public Dispatchable getModuleInfo() {
        return null;
    }

    @Override
    public boolean initModule(SuperModuleOpenApi.ModuleInitUiCallback initUiCallback) {
        return false;
    }

    @Override
    public FileOperationApi getCableTester() {
        return null;
    }

    @Override
    public boolean openDevice(String energyMode) {
        return false;
    }

    @Override
    public NetworkLayerTestControl getPonModule() {
        return null;
    }

    @Override
    public OnuModuleApi getOnuModule() {
        return null;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean waitReady() throws InterruptedException {
        return false;
    }

    @Override
    public int getStatusCode() throws InterruptedException {
        return 0;
    }

    @Override
    public NetSetController getBarCodeScanner() {
        return null;
    }

    @Override
    public ToggleState getToggleState() {
        return null;
    }

    @Override
    public SpeedTestApi startSpeedTest(SpeedTestOpenApi.UICallback callback) {
        return null;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void release() {

    }
}
