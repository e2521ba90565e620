/*
 * Decodes device reply frames into events on the inherited transport, chosen by the command byte.
 * onNotify either reads status bytes at fixed offsets 8 and 9 or parses a JSON payload cut from
 * the middle of the frame, then reports command, status, a second value and an optional object.
 * Module info (0xA9) becomes a ModuleProperty with the region code as its status, speed-test
 * results (0x0C) become a SpeedTestResultBean, and 0xA8 reports a fixed stop result. hasKey logs
 * every key it fails to find.
 */
package com.ralvivan;

import android.annotation.SuppressLint;
import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pBoxProtocol extends ProtocolDispatcher {
    public static final String TAG2 = "ProtocolM2pBox_FFGuizhou";

    public M2pBoxProtocol(ResultListener listener) {
        super(listener);
    }

    /**
     * 判断json中是否存在指定"key",如果不存在，在logcat中打印提示
     * @param json json数据
     * @param key  key值
     * @return  判断结果
     */
    @SuppressLint("LongLogTag")
    public boolean hasKey(JSONObject json, String key) {
        if (json.has(key)) {
            return true;
        } else {
            LogUtil.infoWithTraceMessage(TAG2, "未找到key=" + key);
            return false;
        }
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onNotify(int command, int cmdLen, int status, Object frame) {
        // The cast throws ClassCastException if frame is not a byte array; a null frame ends the
        // call with no event.
        byte[] data = new byte[cmdLen];
        data = (byte[]) frame;
        if (data == null) {
            return;
        }

        byte[] content = null;
        SpeedModuleInfo.ModuleProperty moduleProperty = null;

        // The payload drops 8 leading and 4 trailing bytes of cmdLen: with cmdLen 20 and at least
        // 16 bytes of data, bytes 8 to 15 are copied. Frames of 12 bytes or fewer leave content
        // null.
        if (cmdLen > 12 && data.length >= cmdLen - 4) {
            byte[] temp = new byte[cmdLen - 8 - 4];
            System.arraycopy(data, 8, temp, 0, temp.length);
            content = temp;
        }

        // Comparing as bytes lets int commands such as 166 match (byte) 0xA6.
        switch ((byte) command) {
            case (byte) 0xA6:
                // More than 8 bytes are needed to read the status byte at offset 8.
                if (data.length <= 8) {
                    return;
                }
                transport.onEvent(command, data[8], 0x00, null);
                break;
            case (byte) 0xA9:
                if (content == null) {
                    return;
                }
                String modInfo = null;
                try {
                    // This payload is decoded as GB2312, whereas 0x0C uses the platform default
                    // charset.
                    modInfo = new String(content, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                int status_result = 0;
                try {
                    JSONObject job = new JSONObject(modInfo);
                    if(!hasKey(job,"param")){
                        return;
                    }else{
                        JSONObject param = job.getJSONObject("param");

                        // param is reparsed from its text so the fields are read from a separate
                        // copy.
                        JSONObject temp = new JSONObject(param.toString());

                        String regionNo = null;
                        if(hasKey(temp,"regionNo")){
                            regionNo = temp.getString("regionNo");
                        }else {
                            // Each missing key falls back to a default: region "999999", version
                            // "Ver1.0", empty MAC.
                            regionNo = "999999";
                        }

                        String ver = null;
                        if(hasKey(temp,"ver")){
                            ver = temp.getString("ver");
                        }else {
                            ver = "Ver1.0";
                        }

                        String mac = null;
                        if(hasKey(temp,"mac")){
                            mac = temp.getString("mac");
                        }else {
                            mac = "";
                        }
                        moduleProperty = new SpeedModuleInfo.ModuleProperty(ver, regionNo, mac);

                        // An empty region becomes 0; a non-numeric one makes parseInt throw
                        // NumberFormatException, which the JSONException handler does not catch.
                        if(regionNo==null||"".equals(regionNo)){
                            regionNo="0";
                        }
                        status_result = Integer.parseInt(regionNo);//status_result字段填入地区码数据--仅此处
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a JSONException the event is still sent, with status 0 and no module
                // property; a missing "param" sends nothing.
                transport.onEvent(command, status_result, 0x00, moduleProperty);
                break;
            case (byte) 0x3E:
                if (data.length <= 9) {
                    return;
                }
                // 0x3E carries two status bytes, so more than 9 bytes are required.
                transport.onEvent(command, data[8], data[9], null);
                break;
            case (byte) 0x2E:
                if (data.length <= 8) {
                    return;
                }
                transport.onEvent(command, data[8], 0x00, null);
                break;
            case (byte) 0xA8:
                if (data.length <= 8) {
                    return;
                }
                // The stop acknowledgement always carries a bean parsed from the fixed text with
                // speedTestResult "stop".
                transport.onEvent(command, data[8], 0x00, JsonMapper.fromJson("{\"speedTestResult\":\"stop\"}", SpeedTestResultBean.class));
                break;
            case (byte) 0x0E:
                // 0x0E and 0xC1 carry no data, so only the command is reported.
                transport.onEvent(command, 0x00, 0x00, null);
                break;
            case (byte) 0xC1:
                transport.onEvent(command, 0x00, 0x00, null);
                break;
            case (byte) 0x0C:
                if (content == null) {
                    return;
                }
                String result = new String(content);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if(!hasKey(json,"param")){
                        return;
                    }
                    JSONObject param = json.getJSONObject("param");
                    LogUtil.errorWithTraceMessage(TAG2, "temp == " + param.toString());
                    SpeedTestResultBean speedTestResultBean = JsonMapper.fromJson(param.toString(), SpeedTestResultBean.class);
                    LogUtil.errorWithTraceMessage(TAG2, "收到的param == " + speedTestResultBean.toString());
                    // The bean's test state becomes the event status.
                    int i = speedTestResultBean.getTestState();
                    // An empty result string is reported as status 0x05 with the raw payload in
                    // the message, the same as a JSON parse failure.
                    if (!"".equals(speedTestResultBean.getSpeedTestResult())) {
                        transport.onEvent(command, i, 0x00, speedTestResultBean);
                    } else {
                        Log.i(TAG2, "rev err json data--》" + result);
                        transport.onEvent(command, 0x05, 0x00, "json err:" + result);
                    }
                } catch (JSONException e) {
                    transport.onEvent(command, 0x05, 0x00, "json err:" + result);
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown commands are still forwarded, with zero values and no object.
                transport.onEvent(command, 0x00, 0x00, null);
                break;
        }
    }
}
