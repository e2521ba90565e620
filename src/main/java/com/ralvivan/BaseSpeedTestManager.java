package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A speed-test module driven over TCP or the serial port: power, network config, test start and
 * stop, custom commands and MEID. create() gives the manager of a process; destroy() releases it.
 */
public abstract class BaseSpeedTestManager {

    public static BaseSpeedTestManager instance;

    public static SuperModuleConst.ProcessEnum process;

    /**
     * The current manager while it serves processEnum, else a new one: SpeedTestAPBox talks to the
     * box as a TCP client (SpeedTestManager2), SpeedProcess serves the module on a TCP server
     * (BananaSpeedTestManager), OnuSpeedProcess uses the serial port (SpeedTestManager).
     */
    public static synchronized BaseSpeedTestManager create(SuperModuleConst.ProcessEnum processEnum) throws IOException {
        if (instance == null || process != processEnum) {
            switch (processEnum) {
                case SpeedTestAPBox:
                    instance = SpeedTestManager2.recreateInstance();
                    break;
                case SpeedProcess:
                    instance = BananaSpeedTestManager.recreateInstance();
                    break;
                case OnuSpeedProcess:
                    instance = SpeedTestManager.recreateInstance();
                    break;
                default:
                    return null;
            }
            process = processEnum;
        }
        return instance;
    }

    public abstract boolean destroy(SuperModuleConst.ProcessEnum processEnum);

    public abstract boolean powerOn(SpeedTestOpenApi.UICallback uiCallback);

    /**
     * mode 1 leaves the network card as it is.
     */
    public abstract boolean powerOff(int mode) throws IOException;

    public abstract boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate config) throws Exception;

    public abstract boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config);

    public abstract boolean stopTest();

    public boolean sendCommand(JSONObject command) {
        return false;
    }

    public void sendMeid() {
        reportMeid(DeviceInfo2.getMeid());
    }

    public void reportMeid(String meid) {
    }

    public void setUiCallback(SpeedTestOpenApi.UICallback uiCallback) {
    }

    public void reset() {
    }

    public void onConnected() {
    }

    public void connectServer() {
    }

    public void setTime(int delayedSec) {
    }

    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
    }

    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
    }

    public boolean configureNetworkWithCallback(SuperModuleNetSetOpenApi.BaseNetconfigurate config,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        return false;
    }
}
