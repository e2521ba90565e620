/*
 * Holds one NetworkLayerTestControl in a static field and forwards each test start or stop to it.
 * init must run before any other call, since every forwarder dereferences control; after recycle
 * the field is null and the forwarders throw NullPointerException until init runs again.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

/**
 * Static access to the module's network-layer tests (ifconfig, route, ping, tracert). init takes
 * the test control of the current module; recycle drops it.
 */
public class NetworkLayerTestHelper extends HeartBeatHelper {

    public static NetworkLayerTestControl control;

    public static void init() {
        // The control is stored before its own init runs, so a failing init still leaves it in the
        // field.
        control = HeartBeatHelper.module.createStatusTask();
        control.init();
    }

    public static void startIfconfig(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
        control.ifconfigTest(param, callBack);
    }

    public static void startRoute(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
        control.routeTest(param, callBack);
    }

    public static void startPing(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
        control.pingTest(param, callBack);
    }

    public static void startTracert(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
        control.tracertTest(param, callBack);
    }

    public static void stopPing() {
        control.stopPing();
    }

    public static void stopTracert() {
        control.stopTracert();
    }

    public static void recycle() {
        control = null;
    }
}
