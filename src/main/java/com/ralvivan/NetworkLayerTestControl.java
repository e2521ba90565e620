package com.ralvivan;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

/**
 * Network layer test controls. Each start variant takes the same parameter bean and result
 * callback. Stop and release take no arguments.
 */
public interface NetworkLayerTestControl extends Api {

    void startNetworkLayerTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void runNetworkLayerTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void executeNetworkLayerTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void beginNetworkLayerTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean testParam, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void stopNetworkLayerTest();

    void releaseNetworkLayerTest();
}
