package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * A do-nothing SpeedTestApi. It never reports started, refuses every test by returning false and
 * ignores lifecycle events.
 */
public class NoOpSpeedTestCallback implements SpeedTestApi {
    @Override
    public boolean stopSpeedTest() {
        return false;
    }

    @Override
    public boolean setNetworkConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        return false;
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean bean) throws Exception {
        return false;
    }

    @Override
    public boolean sendJson(JSONObject result) {
        return false;
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void release() {

    }

    @Override
    public void updateSuperModule() {

    }

    @Override
    public void syncTime() {

    }
}
