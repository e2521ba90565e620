/*
 * Static facade for network diagnostics: ifconfig, route, ping and traceroute. Each test is
 * forwarded to NetworkLayerTestHelper with a parameter bean and a result callback. init and
 * recycleResouce forward to the helper's init and recycle. Only ping and traceroute have stop
 * calls. The callback separates status reports from the per-test result strings.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.NetworkLayerTestHelper;

import java.io.Serializable;

public class GigaMNetworkLayerTestApi {

    public static void init() {
        NetworkLayerTestHelper.init();
    }


    public static void startIfconfig(final NetworkLayerTestParamBean testParamBean, final NetLayerTestResultCallBack callBack) {
        NetworkLayerTestHelper.startIfconfig(testParamBean, callBack);
    }

    public static void startRoute(final NetworkLayerTestParamBean testParamBean, final NetLayerTestResultCallBack callBack) {
        NetworkLayerTestHelper.startRoute(testParamBean, callBack);
    }

    public static void startPing(final NetworkLayerTestParamBean testParamBean, final NetLayerTestResultCallBack callBack) {
        NetworkLayerTestHelper.startPing(testParamBean, callBack);
    }

    public static void startTracert(final NetworkLayerTestParamBean testParamBean, final NetLayerTestResultCallBack callBack) {
        NetworkLayerTestHelper.startTracert(testParamBean, callBack);
    }

    /**
     * Stops only ping; ifconfig and route have no stop call in this facade.
     */
    public static void stopPing() {
        NetworkLayerTestHelper.stopPing();
    }


    public static void stopTracert() {
        NetworkLayerTestHelper.stopTracert();
    }


    public static void recycleResouce() {
        NetworkLayerTestHelper.recycle();
    }

    /**
     * Plain serializable parameter holder. Values such as pingTime and overtime are kept as
     * strings, and this class does no parsing or checking.
     */
    public static class NetworkLayerTestParamBean implements Serializable {
        public String ifconfigparam;
        public String routeparam;
        public String pingTime;
        public String overtime;
        public String ipAddr;
        public int pingPackageLen;
    }

    /**
     * stateReport carries the overall status code, while each *ResultRve method delivers the
     * output text of one test type.
     */
    public static abstract class NetLayerTestResultCallBack {
        /**
         * @param code 测试返回的状态，00表示正常执行完成,01表示超时，02表示异常出错，03表示以用户强制中止方式结束
         * @param desc 对应状态的描述
         */
        public abstract void stateReport(final int code, String desc);

        /**
         * 返回的ping测试结果字符串
         */
        public abstract void pingResultRve(final int code, String desc);

        /**
         * 返回的traceroute的测试结果字符串
         */
        public abstract void tracertResultRve(final int code, String desc);

        /**
         * 返回的ifconfig的测试结果字符串
         */
        public abstract void ifconfigResultRve(final int code, String desc);

        /**
         * 返回的route的测试结果字符串
         */
        public abstract void routeResultRve(final int code, String desc);

    }
}
