package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * Static entry points that use api once init has run and fall back to SpeedTestImpl otherwise.
 */
public class SpeedTestFacade extends HeartBeatHelper {
     public static SpeedTestApi api;
    static public String getVersion() {
        return  DeviceInfo2.getVersion();
    }
    static public void init(SpeedTestOpenApi.UICallback uiCallback) {
       // Replaces any earlier api, then starts the new one.
       api = HeartBeatHelper.module.createUiTask(uiCallback);
       api.start();
    }
    static public boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate params) throws Exception {
        // Until init has run, calls go to SpeedTestImpl instead.
        if(api != null)
        {
            return api.applyNetConfig(params);
        }
        return SpeedTestImpl.applyNetConfig(params);

    }
    static public boolean applyTestConfig(SpeedTestOpenApi.NetSpeedTestConfigBean params) throws Exception {
        if(api != null)
        {
            return api.applyTestConfig(params);
        }
        return SpeedTestImpl.applyTestConfig(params);
    }
    static public boolean isTesting()
    {
        if(api != null)
        {
            return api.isTesting();
        }
        return SpeedTestImpl.isTesting();
    }

    static public boolean applyJsonParams(JSONObject params)
    {
        if(api != null)
        {
            return api.applyJsonParams(params);
        }
        return SpeedTestImpl.applyJsonParams(params);

    }

}
