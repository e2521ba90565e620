/*
 * Static wrapper over one shared SpeedTestApi. init creates it from HeartBeatHelper.module with a
 * UI callback and registers its listener, and later calls forward to it. getVersion reads
 * DeviceInfo2 and does not need init.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * Static entry points that use api once init has run and fall back to NoOpSpeedTestCallback
 * otherwise.
 */
public class SpeedTestFacade extends HeartBeatHelper {
     /**
      * Stays null until init runs; because it is static, every caller shares the instance from the
      * latest init.
      */
     public static SpeedTestApi api;
    static public String getVersion() {
        return  DeviceInfo2.getVersion();
    }
    static public void init(SpeedTestOpenApi.UICallback uiCallback) {
       // Calling init again replaces api and registers the new instance's listener.
       api = HeartBeatHelper.module.createUiTask(uiCallback);
       api.registerListener();
    }
    static public boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate params) throws Exception {
        // Until init has run, calls go to NoOpSpeedTestCallback instead.
        if(api != null)
        {
            return api.setNetworkConfig(params);
        }
        return new NoOpSpeedTestCallback().setNetworkConfig(params);

    }
    static public boolean applyTestConfig(SpeedTestOpenApi.NetSpeedTestConfigBean params) throws Exception {
        if(api != null)
        {
            return api.startSpeedTest(params);
        }
        return new NoOpSpeedTestCallback().startSpeedTest(params);
    }
    /**
     * Returns the result of stopSpeedTest, from the active api or from the fallback.
     */
    static public boolean isTesting()
    {
        if(api != null)
        {
            return api.stopSpeedTest();
        }
        return new NoOpSpeedTestCallback().stopSpeedTest();
    }

    static public boolean applyJsonParams(JSONObject params)
    {
        if(api != null)
        {
            return api.sendJson(params);
        }
        return new NoOpSpeedTestCallback().sendJson(params);

    }

}
