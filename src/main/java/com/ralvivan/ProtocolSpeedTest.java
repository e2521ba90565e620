/*
 * Parses speed-test frames and passes them on as events. data is a byte array whose length is
 * arg1. For frames longer than 12 bytes, the payload lies between an 8-byte header and 4 trailing
 * bytes. The low byte of the event code selects the case. Each case turns the payload into event
 * arguments: parsed JSON objects, single header-following bytes, or nothing, and forwards them
 * through transport.onEvent.
 */
package com.ralvivan;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSpeedTest extends ProtocolDispatcher {

    public static final String TAG5 = "ProtocolSpeedTestVer1_M2p";

    public ProtocolSpeedTest(ResultListener resultListener) {
        super(resultListener);
    }


    @Override
    public void onNotify(int event, int arg1, int arg2, Object data) {
        //region 粗解析并派发消息
        byte[] sorce = new byte[arg1];
        // The array allocated above is discarded; data must be a byte array holding at least arg1
        // bytes.
        sorce = (byte[]) data;
        int shift = 8;
        byte[] res = null;
        // For example, arg1 = 20 gives an 8-byte payload copied from indexes 8 to 15; frames of 12
        // bytes or fewer leave res null.
        if (arg1 > 12) {
            // payload after the 8-byte header, without the last 4 bytes
            res = new byte[arg1 - shift - 4];
            System.arraycopy(sorce, shift, res, 0, res.length);
        }

        // endregion

        // region 根据命令标识和返回结果派发事件

        switch ((byte) event) {
            // Labels are signed byte values because event is narrowed to a byte; event 169 matches
            // -87. The unnarrowed event is what gets forwarded.
            case -87:
                String param = null;
                try {
                    // This case decodes the payload as GB2312, while case 12 uses UTF-8.
                    param = new String(res, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                int testState = 0;
                SpeedModuleInfo.ModuleProperty moduleProperty = null;
                try {
                    JSONObject result = new JSONObject(param);
                    // Without a param object, the key is logged and no event is sent.
                    if (!hasKey(result, "param")) {
                        return;
                    }
                    JSONObject param1 = result.getJSONObject("param");
                    JSONObject info = new JSONObject(param1.toString());
                    // Defaults apply when keys are absent: region number 999999, version Ver1.0,
                    // empty MAC.
                    String regionNo = "999999";
                    if (hasKey(info, "regionNo")) {
                        regionNo = (String) info.get("regionNo");
                    }
                    String regionMes = "Ver1.0";
                    if (hasKey(info, "ver")) {
                        regionMes = (String) info.get("ver");
                    }
                    String mac = "";
                    if (hasKey(info, "mac")){
                        mac = (String) info.get("mac");
                    }
                    moduleProperty = new SpeedModuleInfo.ModuleProperty(regionMes, regionNo, mac);
                    // The region number becomes the state argument; for example, the default gives
                    // 999999 and an empty string gives 0.
                    if (regionNo == null || "".equals(regionNo)) {
                        testState =0;
                    } else {
                        testState = Integer.parseInt(regionNo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a JSONException, with state 0 and a property that may be
                // null.
                transport.onEvent(event, testState, 0, moduleProperty);
                break;
            case -90:
                // Reads the first byte after the header straight from the frame, so it does not
                // depend on res.
                transport.onEvent(event, sorce[shift], 0, null);
                break;

            case 46:
                transport.onEvent(event, sorce[shift], 0, null);
                break;

            case 62:
                // Passes the first two bytes after the header as the two arguments.
                transport.onEvent(event, sorce[shift], sorce[shift + 1], null);
                break;

            case 12:
                String result1 = null;
                try {
                    result1 = new String(res,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result1 = "{\"param\":{\"testState\":0,\"result\":{\"downAvgSpeed\":\"937608\",\"peakSpeed\":\"942808\",\"upAvgSpeed\":\"853944\",\"upPeakSpeed\":\"872400\",\"isCompliance\":\"1\",\"id\":\"192285784\"}}}";
                }
                // Stays -1 if JSON parsing fails before the bean is read.
                int state = -1;
                try {
                    JSONObject result2 = new JSONObject(result1);
                    if (!hasKey(result2, "param")) {
                        return;
                    }
                    JSONObject param1 = (JSONObject) result2.get("param");
                    // The param object is mapped to a result bean, and its test state becomes the
                    // first argument.
                    SpeedTestResultBean resultBean = JsonMapper.fromJson(param1.toString(), SpeedTestResultBean.class);
                    LogUtil.errorWithTraceMessage(TAG5,"收到的param == "+resultBean.toString());
                    state = resultBean.getTestState();
                    transport.onEvent(event, state, 0, resultBean);
                } catch (JSONException e) {
                    // A parse failure is reported with arg2 -1 and a message that includes the raw
                    // text.
                    transport.onEvent(event,state,-1,"测速失败："+result1);
                    e.printStackTrace();
                }

                break;
            case -88:
                // Passes the first payload byte and a bean built from fixed JSON whose
                // speedTestResult is stop.
                transport.onEvent(event, sorce[shift], 0, JsonMapper.fromJson("{\"speedTestResult\":\"stop\"}", SpeedTestResultBean.class));
                break;

            // These codes, like the default, forward only the event with zero arguments and no
            // data.
            case -63:
            case 14:
                transport.onEvent(event, 0, 0, null);
                break;

            default:
                transport.onEvent(event, 0, 0, null);
                break;
        }
        //endregion
    }

    /**
     * Logs any missing key under TAG5 before returning false.
     */
    public boolean hasKey(JSONObject result, String key) {
        if (!result.has(key)) {
            LogUtil.errorWithTraceMessage(TAG5,"未找到key="+key);
            return false;
        } else {
            return true;
        }
    }
}
