/*
 * Drives a speed test on an external module through the SuperModule APIs and forwards the module's
 * reports to the host. initModule must run first, since moduleCallback reports to its listener.
 * startTest validates the parameters and stores them in currentParams. It then configures the
 * network (netType 1 or 2) or asks whether the access point is connected (netType 3).
 * netSetCallback starts the test from currentParams as JSON once the network is set or the access
 * point reports connected. Test reports reach startTest's listener through speedTestCallback.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.openapi.SuperModuleSpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestHelper {

    /**
     * Log tag used by the callbacks through getTag.
     */
    public static String TAG = "ZheJiangHelper";

    //下载速率
    public double downloadRate = 0;
    //上传速率
    public double uploadRate = 0;

    /**
     * Set by initModule and called by moduleCallback for every module report.
     */
    public ModuleCallback resultListener;

    /**
     * Created on first use by getInstance.
     */
    public static SpeedTestHelper instance;

    /**
     * Replaced on every startTest call, so every network and test event goes to the most recent
     * listener.
     */
    public SpeedResultListener speedResultListener;

    public static String getTag() {
        return TAG;
    }

    /**
     * Parameters of the test in progress. netSetCallback reads them later to build the test JSON,
     * so they must stay set until the test has started.
     */
    public SpeedTestParams currentParams = null;

    //启动模块的回调
    public SuperModuleOpenApi.ModuleInitUiCallback moduleCallback = new SuperModuleOpenApi.ModuleInitUiCallback() {
        @Override
        public void powerOffReport() {
            resultListener.powerOff();
        }

        @Override
        public void reportState(int state, String log) {
            Log.v(SpeedTestHelper.getTag(), "ReportTest" + log);
            resultListener.reportState(state, log);
        }

        @Override
        public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty property) {
            // Only the module's software version and MAC are copied into the host's
            // ModuleProperty.
            ModuleProperty prop = new ModuleProperty();
            prop.softVersion = property.getSpeedModuleSoftVersion();
            prop.mac = property.getSpeedModuleMac();
            resultListener.reportModuleProperty(prop);
        }
    };


    // ap,设置网络，回调
    public SuperModuleNetSetOpenApi.NetResultInfoUiCallback netSetCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {
        @Override
        public void reportState(int state, String message) {
            Log.v(SpeedTestHelper.getTag(), "ReportTest" + state);
            // Dispatches on the module's network report code. Failure codes and 225 pass straight
            // to the listener, an AP connection report either starts the test or reports a break,
            // and a successful network setup starts the test after a pause.
            switch (state) {
                case SuperModuleConst.Report_NetSet_Result_Fail:
                case 225:
                    speedResultListener.onEvent(state, message);
                    break;
                case SuperModuleConst.Report_Ap_Connect_State:
                    // Only the exact message ApConnected counts as connected; any other text is
                    // reported as Report_Ap_Connect_Break with ApConnectFail.
                    if ("ApConnected".equals(message)) {
                        startSpeedTestFromJson(toJson(currentParams));
                    } else {
                        speedResultListener.onEvent(SuperModuleConst.Report_Ap_Connect_Break, "ApConnectFail");
                    }
                    break;
                case SuperModuleConst.Report_NetSet_Result_Success:
                    // The listener hears about the successful setup before the test starts.
                    speedResultListener.onEvent(state, message);
                    //延迟500ms后开始速测
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startSpeedTestFromJson(toJson(currentParams));
                        }
                    }.start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询ap是否连接上
     */
    private void queryApConnectState() {
        // The answer arrives in netSetCallback as a Report_Ap_Connect_State report.
        SuperModuleNetSetOpenApi.getRemoteApConnectState(netSetCallback);
    }

    /**
     * 测试回调，根据回调的不同操作
     */
    public SpeedTestOpenApi.UICallback speedTestCallback = new SpeedTestOpenApi.UICallback() {
        @Override
        public void ReportTest(int Resultcode, String State) {
            Log.v(SpeedTestHelper.getTag(), "ReportTest------------->" + State);
            // Every state report from the test is passed on unchanged.
            speedResultListener.onEvent(Resultcode, State);
        }

        @Override
        public void powerOffReport() {

        }

        @Override
        public void speedTestResultReport(int Resultcode, SpeedTestOpenApi.SpeedTestResult speedTestResult) {
            Log.v(SpeedTestHelper.getTag(), "收到测速结果" + Resultcode);
            SpeedResult result = new SpeedResult();
            // Only the raw speedResult text is passed on; the listener does any parsing.
            result.value = speedTestResult.speedResult;
            speedResultListener.onResult(Resultcode, result);
        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) {

        }
    };

    /**
     * 得到单例
     */
    public static SpeedTestHelper getInstance() {
        // The first call creates the shared instance, and later calls return the same object.
        if (instance == null) {
            instance = new SpeedTestHelper();
        }
        return instance;
    }


    /**
     * 通知更新模块的固定件
     */
    public static boolean notifyFirmwareUpdate() throws InterruptedException {

        return SuperModuleOpenApi.notifyfirmwareUpdateByItself();
    }

    public SpeedTestOpenApi.Netconfigurate netConfig;

    /**
     * 配置网络，
     */
    private void configureNetwork() {

        //通过速率测试参数，得到需要的网络参数
        if (currentParams.netType == 2) {
            //拨号的类型的速测
            netConfig = SpeedTestOpenApi.getParamToPPPoe(currentParams.account, currentParams.password);
        } else if (currentParams.netType == 1) {
            //自动获取的类型的速测
            netConfig = SpeedTestOpenApi.getParamToDHCP();
        } else {
            //默认DHCP
            netConfig = SpeedTestOpenApi.getParamToDHCP();
        }

        // The outcome comes back through netSetCallback, which starts the test on success.
        SuperModuleNetSetOpenApi.setNetWork(netConfig, netSetCallback);
    }

    /**
     * 传入json，开始速测
     */
    private boolean startSpeedTestFromJson(JSONObject jsonObject) {

        SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean;

        //将json串转换为真实的参数,得到一个bean
        try {
            // If the conversion fails, false is returned before anything is sent to the module.
            netSpeedTestConfigBean = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        //尝试开始速测
        try {
            // State reports and results for this run come back through speedTestCallback.
            SuperModuleSpeedTestOpenApi.startSpeedTest(netSpeedTestConfigBean, speedTestCallback);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private JSONObject toJson(SpeedTestParams params) {
        // Builds the test JSON from the parameters. netType and password are left out; they were
        // used only for the network setup.
        JSONObject jso = new JSONObject();
        try {
            jso.put("account", params.account);
            jso.put("region", params.region);
            jso.put("downLoadBand", params.downLoadBand);
            jso.put("upLoadBand", params.upLoadBand);
            jso.put("workNo", params.workNo);
            jso.put("initiationTime", params.initiationTime);
            jso.put("serialNumber", params.serialNumber);
            jso.put("downLoadBand", params.downLoadBand);
            jso.put("serialNumber", params.serialNumber);
            jso.put("downLoadBand", params.downLoadBand);
            jso.put("threadNumber", params.threadNumber);
            jso.put("testTime", params.testTime);
            jso.put("serverUrl", params.serverUrl);
        } catch (JSONException e) {
            // A JSONException is only printed, and the object is returned with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        return jso;
    }


    /**
     * 关闭模块，置为默认状态
     */
    public void destroyModule() {
        try {
            // The receiving parser is stopped first, then the module is told to shut down; an
            // interrupt during either step is only printed.
            Log.d(TAG, "停止前面的接收线程");
            BluetoothChannel.releaseParser();
            Log.d(TAG, "发送销毁断电");
            SuperModuleOpenApi.destroySuperModlue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化模块
     * 回调函数，用于得到对应的结果
     *
     * @param listener 模块回调
     */
    public void initModule(ModuleCallback listener) {
        this.resultListener = listener;
        //初始化模块需要的参数用得到的类型，初始化到speedModule
        try {
            // Initialises the module as the Banana116 process; the module's reports arrive through
            // moduleCallback.
            SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.Banana116, this.moduleCallback);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始测试，根据传入的参数不同，进行不同的网络配置的
     *
     * @param speedTestParams 速测参数
     */
    public void startTest(SpeedTestParams speedTestParams, SpeedResultListener listener) {
        this.speedResultListener = listener;
        // Invalid parameters are reported as Report_Sort_Param_Err and leave currentParams as it
        // was.
        if (isParamValid(speedTestParams)) {

            currentParams = speedTestParams;

            downloadRate = 0;
            uploadRate = 0;

            // isParamValid limits netType to 1..3, so every valid request takes one of these
            // branches.
            switch (speedTestParams.netType) {
                case 1:
                case 2:
                    configureNetwork();
                    break;
                case 3:
                    queryApConnectState();
                    break;
            }
        } else {
            speedResultListener.onEvent(SuperModuleConst.Report_Sort_Param_Err, "参数异常");
        }
    }

    /**
     * 检测速测参数是否合法
     */
    private boolean isParamValid(SpeedTestParams params) {
        if (params == null) {
            return false;
        }
        // account, region and initiationTime are required for every netType. For example, netType
        // 4 or an empty region fails.
        if (params.netType > 3 || params.netType < 1 || TextUtils.isEmpty(params.account)
                || TextUtils.isEmpty(params.region) || TextUtils.isEmpty(params.initiationTime)) {
            return false;
        }
        // PPPoE (netType 2) also needs a password.
        if (params.netType == 2 && TextUtils.isEmpty(params.password)) {
            return false;
        }
        return true;
    }

    /**
     * Module lifecycle reports for the host: power off, state codes and the module's property.
     */
    public interface ModuleCallback {
        void powerOff();

        void reportState(int state, String log);

        void reportModuleProperty(ModuleProperty property);
    }

    /**
     * Speed test reports for the host: state codes with text, and results.
     */
    public interface SpeedResultListener {
        void onEvent(int state, String message);

        void onResult(int code, SpeedResult result);
    }

    /**
     * The speed test order: netType 1 DHCP, 2 PPPoE (account, password); the rest is sent to the
     * module as the test's JSON.
     */
    public static class SpeedTestParams {
        public int netType;
        public String account;
        public String password;
        public String region;
        public String downLoadBand;
        public String upLoadBand;
        public String workNo;
        public String initiationTime;
        public String serialNumber;
        public int threadNumber;
        public int testTime;
        public String serverUrl;
    }

    /** A result: the module's JSON text. */
    public static class SpeedResult {
        public String value;
    }

    /** The module's software version and MAC. */
    public static class ModuleProperty {
        public String softVersion;
        public String mac;
    }
}
