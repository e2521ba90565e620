package com.ralvivan;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

/**
 * Network layer test controls. Each test takes the same parameter bean and result callback.
 * The two stops take no arguments.
 */
public interface NetworkLayerTestControl extends Api {

    void pingTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void ifconfigTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void routeTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void tracertTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void stopPing();

    void stopTracert();
}
