package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * The super module of the current process, as HeartBeatHelper holds it.
 */
public final class ProcessState {

    /**
     * One module: its power, firmware and the task objects the SDK's facades work through.
     * SpeedModuleManager is the module on the Bluetooth link; NoOpModuleApi stands for a process
     * that has no such module.
     */
    public interface ModuleApi {
        void registerNotifier();

        SpeedTestApi createUiTask(SpeedTestOpenApi.UICallback callback);

        NetSetController createDataTask();

        Dispatchable createSpeedTask();

        ToggleState createToggleTask();

        NetworkLayerTestControl createStatusTask();

        FileOperationApi createTestTask();

        QueryTaskApi createQueryTask();

        boolean initUi(SuperModuleOpenApi.ModuleInitUiCallback callback);

        void powerOnModule() throws InterruptedException;

        boolean powerOffModule() throws InterruptedException;

        boolean updateFirmware(String filePath) throws InterruptedException;

        int checkFirmwareVersion() throws InterruptedException;

        boolean updateFirmwareByItself() throws InterruptedException;
    }
}
