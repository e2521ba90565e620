/*
 * Starts a dial test on the module in two stages. startTest validates NetParams, builds a DHCP,
 * PPPoE or AP network configuration, and sends it with reportCallback. It then stores the task's
 * account, taskId and the result callback. When setup reports 114, or code 179 with "ApConnected",
 * a new thread calls addObserver on the dispatcher and passes its 16, 17 or 18 result to callback.
 * Setup failures surface as 115, 180 or 225. The dispatcher is static and is created by the
 * constructor from HeartBeatHelper.module; getInstance creates a single shared controller on first
 * use.
 */
package com.ralvivan;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

public class SpeedTestController extends HeartBeatHelper {
    /**
     * Replaced by each constructor call. getInstance normally makes only one.
     */
    public static Dispatchable dispatcher = null;
    public static SpeedTestController instance = null;
    public SpeedTestParams params;
    public ResultCallback callback;
    public SpeedTestOpenApi.Netconfigurate netConfig;


    /**
     * Reads params and callback, which startTest assigns only after configure has sent the
     * configuration. Report codes not listed below are ignored.
     */
    public SuperModuleNetSetOpenApi.NetResultInfoUiCallback reportCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {

        @Override
        public void reportState(int what, String s) {
            switch (what) {
                case 114:
                    // Sleeps 1 s on the reporting thread before the test thread starts.
                    SystemClock.sleep(1000);
                    new Thread() {
                        @Override
                        public void run() {
                            // addObserver runs on its own thread. The results 16, 17 and 18 get a
                            // message; any other code is passed on with an empty message.
                            int result = addObserver(params);
                            String msg = "";
                            if (result == 16) {
                                msg = "拨测开启成功";
                            } else if (result == 17) {
                                msg = "拨测开启失败";
                            } else if (result == 18) {
                                msg = "当前正在拨测中";
                            }
                            callback.onResult(result, msg);
                        }
                    }.start();
                    break;
                    case 115:
                        callback.onResult(115,"网络配置失败");
                        break;
                case 225:
                    callback.onResult(225,"超时未返回");
                    break;
                case 179:
                    // Only the exact string "ApConnected" starts the test. Anything else,
                    // including null, reports 180.
                    if ("ApConnected".equals(s)) {
                        new Thread() {
                            @Override
                            public void run() {
                                int result = addObserver(params);
                                String msg = "";
                                if (result == 16) {
                                    msg = "拨测开启成功";
                                } else if (result == 17) {
                                    msg = "拨测开启失败";
                                } else if (result == 18) {
                                    msg = "当前正在拨测中";
                                }
                                callback.onResult(result, msg);
                            }
                        }.start();
                     } else {
                        callback.onResult(180,"ApConnectFail");
                     }
                    break;
            }

        }
    };

    public SpeedTestController() {
        dispatcher = HeartBeatHelper.module.createSpeedTask();
        dispatcher.init();
    }

    public static SpeedTestController getInstance() {
        if (instance == null) {
            instance = new SpeedTestController();
        }
        return instance;
    }

    private boolean validate(NetParams params) {
        if (params == null) {
            return false;
        } else if (params.netType <= 3 && params.netType >= 1 && !TextUtils.isEmpty(params.account) && !TextUtils.isEmpty(params.taskId)) {
            if (params.netType == 2 && TextUtils.isEmpty(params.password)) {
                return false;
            }

            if (params.netType == 3 &&
                    (TextUtils.isEmpty(params.apSsid)
                            || TextUtils.isEmpty(params.apSubnet)
                            || TextUtils.isEmpty(params.apPassword)
                            || TextUtils.isEmpty(params.apAddress))) {
                return false;
            }
            // A subnet with no dot gets ".0" appended, so "24" becomes "24.0". This changes the
            // caller's NetParams object.
            if (params.netType == 3 && !params.apSubnet.contains(".")) {
                params.apSubnet = params.apSubnet + ".0";
            }

            return true;
        } else {
            return false;
        }
    }

    public void startTest(NetParams params, ResultCallback callback) {
        if (this.validate(params)) {
            this.configure(params.netType, params.account, params.password, params.apSsid, params.apPassword, params.apAddress, params.apSubnet, params.apPort, params.apRegion);
            SpeedTestParams speedTestParams = new SpeedTestParams();
            speedTestParams.account = params.account;
            speedTestParams.taskId = params.taskId;
            this.params = speedTestParams;
            this.callback = callback;
        } else {
            // Invalid parameters report 228 at once and send nothing. The params and callback
            // fields keep their earlier values.
            callback.onResult(228, "参数异常");
        }

    }

    public int getPriority() {
        return dispatcher.getPriority();
    }

    public int addObserver(SpeedTestParams params) {
        return dispatcher.addObserver(params);
    }


    /**
     * A type outside 1 to 3 falls back to DHCP, although validate has already rejected such types
     * on the startTest path.
     */
    private void configure(int type, String account, String password, String apSsid, String apPassword, String apAddress, String apSubnet, String apPort, String apRegion) {
        if (type == 2) {
            netConfig = SpeedTestOpenApi.getParamToPPPoe(account, password);
        } else if (type == 1) {
            netConfig = SpeedTestOpenApi.getParamToDHCP();
        } else if (type == 3) {
            netConfig = SpeedTestOpenApi.getParamToAp(apSsid, apPassword, apAddress, apSubnet, apPort, apRegion);
        } else {
            netConfig = SpeedTestOpenApi.getParamToDHCP();
        }
        SuperModuleNetSetOpenApi.setNetWork(netConfig, reportCallback);
    }


    /**
     * The dial test's order: netType 1 DHCP, 2 PPPoE (account and password), 3 the module's AP
     * (apSsid, apPassword, apAddress, apSubnet, apPort, apRegion); account and taskId name the
     * task.
     */
    public static class NetParams {
        public int netType;
        public String account;
        public String password;
        public String taskId;
        public String apSsid;
        public String apPassword;
        public String apAddress;
        public String apSubnet;
        public String apPort;
        public String apRegion;
    }

    /**
     * Receives the dial test's outcome: 16 started, 17 failed to start, 18 already running, 115
     * network config failed, 180 AP not connected, 225 timeout, 228 bad parameters.
     */
    public interface ResultCallback {
        void onResult(int code, String msg);
    }

    public static class SpeedTestParams {
        @JsonKey("account")
        public String account = "tester123bc";
        @JsonKey("taskId")
        public String taskId = "333333333bc";
    }
}
