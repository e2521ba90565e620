package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * A speed test on the module: listener registration, network config, test start and stop, JSON
 * pass-through, time sync, firmware update and release.
 */
public interface SpeedTestApi {

    void registerListener();

    boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception;

    boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean configBean) throws Exception;

    boolean stopSpeedTest();

    boolean sendJson(JSONObject json);

    void syncTime();

    void updateSuperModule();

    void release();
}
