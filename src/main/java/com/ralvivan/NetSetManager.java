/*
 * Sends network-setup commands to a module over BluetoothChannel and turns the module's replies
 * into reports on a UI callback. Each request stores its callback in the static resultCallback and
 * then sends a frame. Asynchronous results reach BluetoothChannel's callback, which init sets to a
 * NotifyForwarder that hands every notification to this instance's NotifyChannel, where an
 * EventHandler is also attached. EventHandler dispatches by command byte and reports through
 * whichever callback the latest request stored. openAp and closeAp instead wait for a synchronous
 * reply and check one byte of it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSetManager implements NetSetController {

    /**
     * NotifyForwarder reads this at each notification, not when the forwarder is created.
     */
    public NotifyChannel manager = null;
    /**
     * Base timeout of 40 s. scanRemoteAp doubles it to 80 s, and queryRemoteApConnectDetail
     * divides it by 8, giving 5 s.
     */
    public static final int TIMEOUT_MS = 40 * 1000;
    /**
     * Static, so it is shared by all instances and by the static EventHandler. Each request
     * overwrites it.
     */
    public static SuperModuleNetSetOpenApi.NetResultInfoUiCallback resultCallback;
    public static String logTag = "SuperModuleNetworkSetManager";

    public NetSetManager(NotifyChannel manager) {
        // Registers a forwarder bound to this instance as BluetoothChannel's callback, then
        // attaches the EventHandler to the given channel.
        init();
        this.manager = manager;
        manager.attach(new EventHandler());
    }

    /**
     * Static nested class with no reference to a NetSetManager, so it reaches the tag and callback
     * only through the static getters.
     */
    public static class EventHandler extends ResultListener {

        public EventHandler() {
        }

        @Override
        public void onEvent(int command, int state, int extra, Object obj) {
            LogUtil.errorWithTraceMessage(NetSetManager.getTag(), "Speed~~~~~~~~~~~~~~");
            // 按命令字分发模块上报的结果
            switch ((byte) command) {
                case 91:
                    // Forwards the payload unchanged under code 91. obj must be a String, or the
                    // cast throws ClassCastException.
                    NetSetManager.getResultCallback().reportState(91, (String) obj);
                    BluetoothChannel.releaseParser();
                    LogUtil.verboseWithTraceMessage(NetSetManager.getTag(), "收到的已连接到的wifi的相关信息 :-------->" + obj);
                    break;
                case -79:
                    // Only state 1 releases the parser, but the payload is reported as code 177 in
                    // every state.
                    if (state == 1) {
                        BluetoothChannel.releaseParser();
                        LogUtil.verboseWithTraceMessage(NetSetManager.getTag(), "收到的wifi线程停止");
                    }
                    NetSetManager.getResultCallback().reportState(177, (String) obj);
                    LogUtil.verboseWithTraceMessage(NetSetManager.getTag(), "收到的wifi :-------->" + obj);
                    break;
                case -90:
                    // The parser is released before the null check, so it is freed even when no
                    // callback is stored.
                    BluetoothChannel.releaseParser();
                    if (NetSetManager.getResultCallback() != null) {
                        // State 1 is success. Each listed failure state has its own message, and
                        // any other state reports the generic configuration-failure message.
                        if (state == 1) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Success, null);
                        } else if (state == 19) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "参数配置有误");
                        } else if (state == 17) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "用户名密码错误");
                        } else if (state == 18) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "网络不通");
                        } else if (state == 16) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "pppoe用户名不正确");
                        } else if (state == 19) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "未解析出配置参数");
                        } else if (state == 20) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "系统IO错误");
                        }else if (state == 21) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "pppoe登入被限制，请稍后再试");
                        }else if (state == 22) {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "pppoe服务端无响应");
                        }else if (state == 23){
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "ap身份认证错误");
                        }else if (state == 24){
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "网络电缆被拔出");
                        } else {
                            NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_NetSet_Result_Fail, "网络配置失败");
                        }
                    }
                    break;
                case -77:
                    BluetoothChannel.releaseParser();
                    LogUtil.verboseWithTraceMessage(NetSetManager.getTag(), "收到AP的状态为" + state);
                    // Only state 1 counts as connected. Every other state, including 0, reports
                    // ApDisConnected.
                    String msg = state == 1 ? "ApConnected" : "ApDisConnected";
                    NetSetManager.getResultCallback().reportState(SuperModuleConst.Report_Ap_Connect_State, msg);
                    break;
                case -31:
                    // Reported with code 225, the same code the request methods use for their own
                    // send errors and timeouts.
                    NetSetManager.getResultCallback().reportState(225, "模块超时未响应");
                    break;
                // Commands not listed above are ignored.
                default:

                    break;

            }
        }
    }


    /**
     * Inner, non-static class, so it can reach the enclosing instance's channel through
     * NetSetManager.this.
     */
    public class NotifyForwarder implements IHandlerLikeNotify {
        public NotifyForwarder() {
        }

        @Override
        public void onNotify(int command, int state, int extra, Object obj) {
            NetSetManager.getManager(NetSetManager.this).onNotify(command, state, extra, obj);
        }

    }

    @Override
    public void queryRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback ui) {
        resultCallback = ui;
        // A one-byte 0x00 payload, the same one scanRemoteAp and queryRemoteApConnectDetail send.
        byte[] bytes = new byte[]{(byte) 0x00};
        byte[] commandBytes = BarCodeCommands.GetRemoteApConnectState.build(bytes);
        try {
            // Uses a fixed 10 s limit rather than TIMEOUT_MS.
            BluetoothChannel.sendWithTimeout(commandBytes, 10 * 1000);
            // Logs the byte at index 7 of the built frame, which the message labels as the command
            // word.
            LogUtil.infoWithTraceMessage(logTag, "当前命令字--->" + commandBytes[7]);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯异常");
            BluetoothChannel.releaseParser();
        } catch (TimeoutException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯超时");
            BluetoothChannel.releaseParser();
        }

    }

    @Override
    public void init() {
        BluetoothChannel.setCallback(new NotifyForwarder());
    }

    @Override
    public boolean openAp() throws InterruptedException {
        boolean isSuccess = false;
        byte[] openAp = BarCodeCommands.OpenAp.build();
        try {
            // Blocks up to 1 s for the reply. An IOException leaves isSuccess false, and
            // InterruptedException propagates to the caller.
            byte[] responseBytes = BluetoothChannel.writeSync(openAp, 1 * 1000);
            Log.e(logTag, "AP打开指令下发");
            // Success is judged only by the byte at index 9 of the reply being 16. closeAp checks
            // the same index for 32.
            if (responseBytes[9] == 16) {
                isSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }


    //------------------ 网络设置------------------------

    @Override
    public boolean setNetworkConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetconfigurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback ui) {
        // Returns only whether the config type was recognised. The outcome of the configuration is
        // reported later through EventHandler.
        boolean isCorrect = false;
        resultCallback = ui;
        JSONObject obj = new JSONObject();
        try {
            // The mode goes out as a hex string. DHCP needs no other fields, while PPPoE, static
            // IP and AP each add their own.
            if (baseNetconfigurate instanceof DhcpConfig) {
                obj.put("networkMode", "0xC2");//设置模块的网络模式
                isCorrect = true;
            } else if (baseNetconfigurate instanceof PppoeConfig) {
                obj.put("networkMode", "0xC3");
                obj.put("pppoeName", ((PppoeConfig) baseNetconfigurate).username);
                obj.put("pppoePassword", ((PppoeConfig) baseNetconfigurate).password);
                isCorrect = true;
            } else if (baseNetconfigurate instanceof StaticIpConfig) {
                obj.put("networkMode", "0xC1");
                obj.put("staticIp", ((StaticIpConfig) baseNetconfigurate).ip);
                obj.put("staticMask", ((StaticIpConfig) baseNetconfigurate).mask);
                obj.put("staticGateway", ((StaticIpConfig) baseNetconfigurate).gateway);
                obj.put("staticDns", ((StaticIpConfig) baseNetconfigurate).dns);
                isCorrect = true;
            } else if (baseNetconfigurate instanceof ApConfig) {
                obj.put("networkMode", "0xC4");
                obj.put("apEssid", ((ApConfig) baseNetconfigurate).getEssid());
                obj.put("apPassword", ((ApConfig) baseNetconfigurate).getPassword());
                obj.put("apSecurityPolicy", ((ApConfig) baseNetconfigurate).getSecurityPolicy());
                obj.put("apFrequency", ((ApConfig) baseNetconfigurate).getFrequency());
                obj.put("apMac", ((ApConfig) baseNetconfigurate).getMac());
                obj.put("apChannel", ((ApConfig) baseNetconfigurate).getChannel());

            }
            // For the two Banan113 processes the settings are nested under a param key, so
            // {"networkMode":"0xC2"} becomes {"param":{"networkMode":"0xC2"}}.
            if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress || SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTONUProgress) {
                JSONObject objs = new JSONObject();
                objs.put("param", obj);
                obj = objs;
            }

        } catch (JSONException e) {
            // A JSON error is only printed, and whatever was put into obj so far is still sent.
            e.printStackTrace();
        }
        // A config type matching none of the branches still sends an object without networkMode,
        // and the method returns false.
        byte[] commandBytes = BarCodeCommands.SetNetworkParamOrder.build(obj.toString());
        try {
            // The reply comes back asynchronously through EventHandler. Only a failed send or a
            // timeout is reported here.
            BluetoothChannel.sendWithTimeout(commandBytes, TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯异常");
            BluetoothChannel.releaseParser();
        } catch (TimeoutException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯超时");
        }

        return isCorrect;
    }


    @Override
    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback ui) {
        resultCallback = ui;
        byte[] bytes = new byte[]{(byte) 0x00};
        byte[] commandBytes = BarCodeCommands.ScanRemoteAp.build(bytes);
        try {
            // Scanning gets twice the base timeout, 80 s.
            BluetoothChannel.sendWithTimeout(commandBytes, TIMEOUT_MS * 2);
            LogUtil.infoWithTraceMessage(logTag, "当前命令字--->" + commandBytes[7]);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯异常");
            BluetoothChannel.releaseParser();
        } catch (TimeoutException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯超时");
            BluetoothChannel.releaseParser();
        }

    }

    public void registerNetCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callBack) {
    }

    public  static String getTag(){
        return logTag;
    }

    /**
     * Gives the static EventHandler the callback stored by the latest request. It is null until
     * some request has stored one.
     */
    public  static SuperModuleNetSetOpenApi.NetResultInfoUiCallback getResultCallback(){
        return resultCallback;
    }
    /**
     * Static accessor that takes the instance; NotifyForwarder uses it to reach its owner's
     * channel.
     */
    public  static NotifyChannel getManager(NetSetManager manager) {
        return manager.manager;
    }

    @Override
    public void queryRemoteApConnectDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback ui) {
        resultCallback = ui;
        byte[] bytes = new byte[]{(byte) 0x00};
        byte[] commandBytes = BarCodeCommands.GetRemoteApConnectDetail.build(bytes);
        try {
            // One eighth of TIMEOUT_MS, which is 5 s.
            BluetoothChannel.sendWithTimeout(commandBytes, TIMEOUT_MS / 8);
            LogUtil.infoWithTraceMessage(logTag, "当前命令字--->" + commandBytes[7]);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯异常");
            BluetoothChannel.releaseParser();
        } catch (TimeoutException e) {
            e.printStackTrace();
            resultCallback.reportState(225, "通讯超时");
            BluetoothChannel.releaseParser();
        }

    }

    @Override
    public void close5G() {
        try {
            // Sends without waiting for a reply. An IOException is only printed, so the caller
            // gets no sign of failure.
            BluetoothChannel.write(BarCodeCommands.Close5G.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean closeAp() throws InterruptedException {
        boolean isSuccess = false;
        byte[] openAp = BarCodeCommands.CloseAp.build();
        try {
            // Same 1 s synchronous exchange as openAp, except that success means the byte at index
            // 9 is 32.
            byte[] responseBytes = BluetoothChannel.writeSync(openAp, 1 * 1000);
            Log.e(logTag, "AP打开指令下发");
            if (responseBytes[9] == 32) {
                isSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
