/*
 * Runs network tests (ping, ifconfig, route, tracert) on a peer: it builds commands with
 * BarCodeCommands, writes them through BluetoothChannel and routes the replies back to the
 * caller's callback. init must run first, because it installs ProxyListener as the channel
 * callback and builds netLayerTester around a ResultDispatcher. Each notification then flows from
 * the channel through ProxyListener and netLayerTester to ResultDispatcher.onEvent and on to
 * resultCallback. Every test stores its callback in the static resultCallback, which all instances
 * share, so results reach the callback of the most recently started test.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  网络层接口
 *
 *
 */

public class NetworkLayerManager implements NetworkLayerTestControl {
    public final static String TAG = "SuperNetworkLayerManager";

    public NotifyChannel netLayerTester = null;
    /**
     * Static and overwritten by each test call; the static ResultDispatcher reads it for every
     * event.
     */
    public static GigaMNetworkLayerTestApi.NetLayerTestResultCallBack resultCallback ;

    @Override
    public void init() {
        BluetoothChannel.setCallback(new ProxyListener());
        this.netLayerTester = new ListenerNotifyChannel(new ResultDispatcher());
    }



    @Override
    public void pingTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean pingPara, final GigaMNetworkLayerTestApi.NetLayerTestResultCallBack pingResultCallback) {
        // Null parameters or a null callback throw IllegalArgumentException before the shared
        // callback is replaced.
        if (pingPara == null || pingResultCallback == null) {
            throw new IllegalArgumentException();
        }
        NetworkLayerManager.resultCallback = pingResultCallback;
        JSONObject pingParaJSONObject =new JSONObject();
        // Starts as the plain parameter object and is swapped for a wrapper holding it under
        // "param" only when the current process is Banan113BTProgress.
        JSONObject finalpingParaJSONObject =pingParaJSONObject;
        try {
            pingParaJSONObject.put("pingAddress", pingPara.ipAddr);
            pingParaJSONObject.put("pingTime", pingPara.pingTime);
            pingParaJSONObject.put("pingByte", pingPara.pingPackageLen);
            if(SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress){
                JSONObject params=new JSONObject();
                params.put("param",pingParaJSONObject);
                finalpingParaJSONObject=params;
            }
        } catch (JSONException e) {
        }
        // A JSONException from a put is swallowed, and whatever was filled in is still sent.
        byte[] cmd = BarCodeCommands.PingOrde.build(finalpingParaJSONObject.toString());
        try {
            // Ping writes the command and starts listening with 10000 rather than waiting for a
            // reply; results arrive later through ResultDispatcher. A write or listen failure
            // reports state 0xE1 to the callback.
            BluetoothChannel.write(cmd);
            BluetoothChannel.startListening(10000);
        } catch (IOException e) {
            e.printStackTrace();
            pingResultCallback.stateReport(0xE1,"测试结束");
        }
    }



    @Override
    public void stopPing() {
        // Stop commands are only written; a failed write is printed and otherwise ignored.
        byte[] cmd = BarCodeCommands.StopPing.build();
        try {
            BluetoothChannel.write(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ifconfigTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean ifconfigPara, final GigaMNetworkLayerTestApi.NetLayerTestResultCallBack ifconfigResultCallback) {
        if (ifconfigPara == null || ifconfigResultCallback == null) {
            throw new IllegalArgumentException();
        }

        NetworkLayerManager.resultCallback = ifconfigResultCallback;
        JSONObject jsObj =new JSONObject();
        try {
            jsObj.put("ifconfigparam", ifconfigPara.ifconfigparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] cmd = BarCodeCommands.Ifconfig.build(jsObj.toString());
        try {
            // ifconfig waits through sendWithTimeout with 7000; on IOException the parser is
            // released and state 0xE1 is reported, while a timeout is ignored silently.
            BluetoothChannel.sendWithTimeout(cmd, 7000);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothChannel.releaseParser();
            ifconfigResultCallback.stateReport(0xE1,"测试结束");
        } catch (TimeoutException e) {
        }
    }

    @Override
    public void routeTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean routePara, final GigaMNetworkLayerTestApi.NetLayerTestResultCallBack routeResultCallback) {
        if (routePara == null || routeResultCallback == null) {
            throw new IllegalArgumentException();
        }

        NetworkLayerManager.resultCallback = routeResultCallback;
        JSONObject jsObj =new JSONObject();
        try {
            jsObj.put("routeparam", routePara.routeparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] cmd = BarCodeCommands.Route.build(jsObj.toString());

        try {
            // Same scheme as ifconfig with 5000, except that a timeout is printed.
            BluetoothChannel.sendWithTimeout(cmd, 5000);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothChannel.releaseParser();
            routeResultCallback.stateReport(0xE1,"测试结束");
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void tracertTest(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean tracertPara, final GigaMNetworkLayerTestApi.NetLayerTestResultCallBack tracertResultCallback) {
        if (tracertPara == null || tracertResultCallback == null) {
            throw new IllegalArgumentException();
        }
        NetworkLayerManager.resultCallback = tracertResultCallback;

        JSONObject tracertParaJSONObject =new JSONObject();
        JSONObject finaltracertParaJSONObject=tracertParaJSONObject;

        try {
            tracertParaJSONObject.put("ipaddr", tracertPara.ipAddr);
            tracertParaJSONObject.put("overtime", tracertPara.overtime);
            if(SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress){
                JSONObject params=new JSONObject();
                params.put("param",tracertParaJSONObject);
                finaltracertParaJSONObject=params;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] cmd = BarCodeCommands.Tracert.build(finaltracertParaJSONObject.toString());
        try {
            // The wait is overtime × 255 × 1000, so "2" gives 510000. A non-numeric overtime
            // throws NumberFormatException out of this method, and values above 8421 overflow int.
            BluetoothChannel.sendWithTimeout(cmd, Integer.parseInt(tracertPara.overtime) * 255 * 1000);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothChannel.releaseParser();
            tracertResultCallback.stateReport(0xE1,"测试结束");
        } catch (TimeoutException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void stopTracert() {
        byte[] cmd = BarCodeCommands.StopTracert.build();
        try {
            BluetoothChannel.write(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }





    public class ProxyListener implements IHandlerLikeNotify
    {
        @Override
        public void onNotify(int status, int arg1, int arg2, Object data) {
            // Relies on init() having set netLayerTester.
            netLayerTester.onNotify(status, arg1, arg2, data);
        }
    }

    /**
     * 事件分发
     */
    public static class ResultDispatcher extends ResultListener
    {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj){
            // Casting to byte keeps only the low eight bits, so what=212 selects the same case as
            // -44.
            switch ((byte)what){
                // Route and ifconfig results release the parser on the first event, before the
                // callback, so a next test started from it keeps its reader. resultCallback must
                // already be set, and obj must be a String.
                case -44:
                    BluetoothChannel.releaseParser();
                    resultCallback.routeResultRve(arg1,(String)obj);
                    break;
                case -45:
                    BluetoothChannel.releaseParser();
                    resultCallback.ifconfigResultRve(arg1,(String)obj);
                    break;
                case -47:
                    // Ping stops reading only when arg1 is 1, but the result is passed on in every
                    // case.
                    if(arg1==1){
                        BluetoothChannel.stopReading();
                    }
                    resultCallback.pingResultRve(arg1,(String)obj);
                    break;
                case -43:
                    // Tracert releases the parser only when arg1 is 1; other tracert events keep
                    // it.
                    if(arg1==1){
                        BluetoothChannel.releaseParser();
                    }
                    resultCallback.tracertResultRve(arg1, (String)obj);
                    break;
                case -31:
                    //返回状态字符串
                    resultCallback.stateReport(0xE1,"测试结束");
                    break;
                default:
                    break;
            }

        }
    }
}
