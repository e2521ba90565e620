/*
 * Decodes frames from a speed-test module and reports each one as a single transport.onEvent call
 * carrying a state, a result and optional data. onNotify expects obj to be the whole frame as a
 * byte array of length len; it cuts out the payload and picks a case by the low byte of command.
 * Status commands pass a frame byte or zero, while 0xA9 and 0x0C build objects from a JSON param
 * object checked with checkKeyExists.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestProtocolHandler extends ProtocolDispatcher  {
    public static final String TAG3 = "ProtocoM2pBox";

    public SpeedTestProtocolHandler(ResultListener resultListener) {
        super(resultListener);
    }

    @Override
    public void onNotify(int command, int len, int type, Object obj) {
        //解析协议
        String msg = null;
        Object data = null; // 保存data

        byte[] paritalResult = new byte[len];
        paritalResult =(byte[])obj;

        // 数据部分从第8字节开始，去掉末尾4字节
        byte[] sourceData =  null;
        // The payload starts at offset 8 and drops 4 trailing bytes, so len 20 gives 8 bytes,
        // offsets 8 to 15; with len 12 or less sourceData stays null and is later read as empty.
        if(len > 12) {
            sourceData = new byte[len - 8 - 4];
            System.arraycopy(paritalResult, 8, sourceData, 0, sourceData.length);
        }
        // Only the low byte of command is compared, so 0x1A6 also matches 0xA6, but the full
        // command goes out in the event.
        byte number = (byte)command;
        switch (number) {
            case (byte) 0xA6:
                transport.onEvent(command, paritalResult[8], 0, null);
                break;

            case (byte) 0xC1:
                transport.onEvent(command, 0, 0, null);
                break;

            case (byte) 0x0E:
                transport.onEvent(command, 0, 0, null);
                break;

            case (byte) 0x2E:
                transport.onEvent(command, paritalResult[8], 0, null);
                break;

            case (byte) 0x3E:
                // Byte 8 goes out as the state and byte 9 as the result.
                transport.onEvent(command, paritalResult[8], paritalResult[9], null);
                break;

            case (byte) 0xA8:
                // Besides byte 8 as state, this sends a SpeedTestResultBean built from a fixed
                // JSON text that sets speedTestResult to stop.
                transport.onEvent(command, paritalResult[8], 0, JsonMapper.fromJson("{\"speedTestResult\":\"stop\"}", SpeedTestResultBean.class));
                break;

            case (byte) 0xA9: // 获取模块信息(regionNo、版本、mac)
                    int record = 0;

                    try {
                        msg = new String(sourceData != null ? sourceData : new byte[0], "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        msg = null;
                    }

                    try {
                        // 填入属性后,返回实体
                        JSONObject json = new JSONObject(msg);
                        // Each key missing from param keeps its default here; a frame without
                        // param returns with no event at all.
                        String regionNo = "999999";
                        String version = "Ver1.0";
                        String mac = "";
                        //{"param":{"regionNo":"01","ver":"V1.1","mac":"01:23:45:67:89AB"}}

                        if(!checkKeyExists(json,"param")){
                            return;
                        }
                        JSONObject param = (JSONObject) json.get("param");
                        JSONObject jsonObject = new JSONObject(param.toString());

                        //校验key,并赋值
                        if(checkKeyExists(jsonObject, "regionNo")){
                            regionNo = jsonObject.getString("regionNo");
                        }

                        if(checkKeyExists(jsonObject, "ver")){
                            version = jsonObject.getString("ver");
                        }

                        if(checkKeyExists(jsonObject, "mac")){
                            mac = jsonObject.getString("mac");
                        }
                        // 获取属性
                        data = new SpeedModuleInfo.ModuleProperty(version, regionNo, mac);
                        // record becomes the numeric regionNo, so "01" gives 1 and an absent key
                        // sends the default 999999; a non-numeric value leaves record at 0 while
                        // the string still goes into ModuleProperty.
                        if (regionNo != null && !"".equals(regionNo) && isNumeric(regionNo)) {
                            // 有regionNo
                            record = Integer.parseInt(regionNo);
                        }
                        transport.onEvent(command, record, 0, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The event still goes out on a JSON error, carrying whatever record and
                        // data were set before the failure.
                        transport.onEvent(command, record, 0, data);
                    }
                    break;

            case (byte) 0x0b:
                transport.onEvent(command, 0, 0, null);
                break;

            case (byte) 0x0C: // 测速结果
                    String info = null;
                    try {
                        // This payload is read as UTF-8, unlike the GB2312 used for 0xA9.
                        info = new String(sourceData != null ? sourceData : new byte[0], "UTF-8");
                        data = info;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    int recordValue = -1;
                    try {
                        JSONObject json = new JSONObject(info);
                        if(!checkKeyExists(json,"param")){
                            return;
                        }
                        JSONObject param = (JSONObject) json.get("param");

                        SpeedTestResultBean resultBean = JsonMapper.fromJson(param.toString(),
                                SpeedTestResultBean.class);

                        LogUtil.errorWithTraceMessage(TAG3, "收到的param == " + resultBean.toString());
                        // The bean's testState becomes the event state and the bean itself the
                        // data.
                        recordValue = resultBean.getTestState();
                        // 设置反馈
                        transport.onEvent(command, recordValue, 0, resultBean);
                    } catch (JSONException e) {
                        // On a JSON error the state stays -1, the result is -1 and the data is a
                        // failure message with the raw text appended.
                        transport.onEvent(command, recordValue, -1, "测速失败：" + info);
                        e.printStackTrace();
                    }
                break;
            default:
                // Unlisted commands get the same all-zero, no-data event as 0xC1, 0x0E and 0x0b.
                transport.onEvent(command, 0, 0, null);
                break;
        }
    }

    /**
     * 校验key是否存在json中
     */
    public boolean checkKeyExists(JSONObject jsonObject, String key){
        // Logs the missing key under TAG3 before returning false, so an absent field leaves a
        // trace.
        if (jsonObject.has(key)) {
            return true;
        } else {
            Log.e(TAG3, "未找到key="+key);
            return false;
        }
    }


    /**
     * 判断是不是纯数字字符串
     */
    public boolean isNumeric(String str) {
        int i = str.length();
        // Scans from the last char to the first and stops at the first one Character.isDigit
        // rejects.
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
