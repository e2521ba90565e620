package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * A do-nothing SpeedTestApi. It never reports started, refuses every test by returning false and
 * ignores lifecycle events.
 */
public class NoOpSpeedTestCallback implements SpeedTestApi {
    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean startTest(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        return false;
    }

    @Override
    public boolean startTestWithBean(SpeedTestOpenApi.NetSpeedTestConfigBean bean) throws Exception {
        return false;
    }

    @Override
    public boolean handleResult(JSONObject result) {
        return false;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onReset() {

    }
}
