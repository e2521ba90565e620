/*
 * Decodes notification frames from the speed-test module and turns each one into a listener event
 * keyed by its command byte. onNotify treats module as the frame length and copies the payload
 * between the 8-byte header and the 4-byte trailer. Depending on the command, it then forwards a
 * status byte from the raw frame or decodes the payload as UTF-8 JSON into module info, a
 * speed-test result or reassembled multi-packet content. buffer and expectedPack carry the 0xA5
 * reassembly between calls, so those packets must reach the same instance in order.
 */
package com.ralvivan;

import com.google.gson.JsonObject;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SeedTestProtocol implements NotifyChannel {
    public ResultListener listener;
    public static final String TAG = "ProtocolSeedTest";
    /**
     * The packNo of the next accepted 0xA5 packet. A packet numbered 1 resets it to 1.
     */
    public int expectedPack = 0;
    /**
     * Stays null until the first packet numbered 1 sets it to the empty string.
     */
    public String buffer;

    public SeedTestProtocol(ResultListener callback) {
        this.listener = callback;
    }

    @Override
    public void attach(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int cmd, int module, int reason, Object data) {

        byte[] raw = (byte[]) data;
        LogUtil.infoWithTraceMessage(TAG, "onNotify---------------->" +
                ByteUtils.toHexString(raw));
        byte[] ret = null;
        // payload sits between the 8-byte header and the 4-byte trailer
        if (module >= 12 && raw != null && module <= raw.length) {
            // For a frame length of 20, contentLen is 8, and bytes 8 to 15 are copied. The check
            // module >= 12 keeps contentLen non-negative, and module <= raw.length keeps the copy,
            // which ends at module - 4, inside raw.
            int contentLen = module - 8 - 4;
            ret = new byte[contentLen];
            System.arraycopy(raw, 8, ret, 0, contentLen);
        }
        // Without a payload, only 0xE1 (-31) goes on and every other command is dropped. So the
        // cases below that read raw[8] or raw[9] always have a frame of at least 12 bytes.
        if (ret == null && ((byte) cmd) != -31) {
            return;
        }
        String msg;
        switch ((byte) cmd) {
            // Forwards the status byte at raw[9], with no payload object.
            case (byte) 0xA1:
                listener.onEvent(cmd, raw[9], 0, null);
                break;
            case (byte) 0xA6:
                listener.onEvent(cmd, raw[8], 0, null);
                break;

            case (byte) 0xB1:
                msg = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch does not
                    // run in practice. The same holds for the other UTF-8 decodes below.
                    msg = new String(ret, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // Gives 1 when the payload's byte 12 is the ASCII character '0'. Any other byte,
                // or a payload of 12 bytes or fewer, gives 0.
                int connectStateData = ret.length > 12 && ret[12] == '0' ? 1 : 0;
                // Reported with -79, the signed value of 0xB1, and not with cmd as it was
                // received.
                listener.onEvent(-79, connectStateData, 0, msg);
                break;
            case (byte) 0xE1:
                // The only command reported even without a payload, always as -31, the signed
                // value of 0xE1.
                listener.onEvent(-31, 0, 0, null);
                break;
            case (byte) 0xC1:
                if(raw.length>=7){

                    listener.onEvent(cmd, 0, 0, null);
                }
                break;
            case (byte) 0xB3:
                listener.onEvent(cmd, raw[9], 0, null);
                break;
            case (byte) 0xA8:
                // A stop result is built as JSON with speedTestResult "stop" and mapped to a bean,
                // then sent together with the status byte at raw[8].
                JsonObject stopResult = new JsonObject();
                stopResult.addProperty("speedTestResult", "stop");
                SpeedTestResultBean stopBean = JsonMapper.fromJson(stopResult.toString(), SpeedTestResultBean.class);
                listener.onEvent(cmd, raw[8], 0, stopBean);
                break;
            case (byte) 0xA9:
                String netTypeData = null;
                msg = null;
                try {

                    msg = new String(ret, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SpeedModuleInfo.ModuleProperty speedModuleInfo = null;
                int regionCode;
                try {

                    JSONObject resultJSON = new JSONObject(msg);
                    // When a "param" object is present, its contents replace the outer object, so
                    // every key below is read from inside it.
                    if (JsonMapper.hasKey(resultJSON, "param")) {
                        JSONObject obj = resultJSON.getJSONObject("param");
                        resultJSON = new JSONObject(obj.toString());
                    }

                    if (JsonMapper.hasKey(resultJSON, "regionNo")) {
                        netTypeData = resultJSON.getString("regionNo");
                    } else {
                        // A missing regionNo defaults to "999999". For example,
                        // {"param":{"regionNo":"110000"}} gives regionCode 110000, and {} gives
                        // 999999.
                        netTypeData = "999999";
                    }

                    String ver = "";
                    if (JsonMapper.hasKey(resultJSON, "ver")) {
                        ver = resultJSON.getString("ver");
                    }

                    String mac = "";
                    if (JsonMapper.hasKey(resultJSON, "mac")) {
                        mac = resultJSON.getString("mac");
                    }
                    String apSSid = "";
                    if (JsonMapper.hasKey(resultJSON, "apSsid")) {
                        apSSid = resultJSON.getString("apSsid");
                    }
                    String apPass = "";
                    if (JsonMapper.hasKey(resultJSON, "apPassword")) {
                        apPass = resultJSON.getString("apPassword");
                    }

                    speedModuleInfo = new SpeedModuleInfo.ModuleProperty(resultJSON);

                    if (netTypeData != null && !"".equals(netTypeData)) {
                        regionCode = Integer.parseInt(netTypeData);
                    } else {
                        regionCode = 0;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On malformed JSON the event still goes out, with regionCode 0.
                    regionCode = 0;
                }
                listener.onEvent(cmd, regionCode, 0, speedModuleInfo);

                break;
            case (byte) 0x2E:
                listener.onEvent(cmd, raw[8], 0, null);
                break;
            case (byte) 0x3E:
                // 0x3E forwards two status bytes, raw[8] and raw[9], as the second and third
                // arguments.
                listener.onEvent(cmd, raw[8], raw[9], null);
                break;
            case (byte) 0x0C:
                msg = null;
                try {
                    msg = new String(ret, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    SpeedTestResultBean speedTestResultBean;
                    // The result may be nested under "param" or sit at the top level. Either way
                    // it is mapped, normalized, and its test state becomes the event's second
                    // argument.
                    JSONObject resultJSON = new JSONObject(msg);
                    if (JsonMapper.hasKey(resultJSON, "param")) {
                        JSONObject obj = resultJSON.getJSONObject("param");
                        SpeedTestResultBean parsed = JsonMapper.fromJson(obj.toString(), SpeedTestResultBean.class);
                        LogUtil.debugWithTraceMessage(TAG, parsed.toString());
                        speedTestResultBean = parsed.normalize(parsed);
                    } else {
                        SpeedTestResultBean parsed = JsonMapper.fromJson(resultJSON.toString(), SpeedTestResultBean.class);
                        LogUtil.debugWithTraceMessage(TAG, parsed.toString());
                        speedTestResultBean = parsed.normalize(parsed);
                    }
                    int testState = speedTestResultBean.getTestState();
                    listener.onEvent(cmd, testState, 0, speedTestResultBean);
                } catch (JSONException e) {
                    // A JSON failure is reported as state 5, with the raw text attached after a
                    // failure prefix.
                    listener.onEvent(cmd, 5, 0, "测速失败：" + msg);
                    e.printStackTrace();
                }
                break;
            case (byte) 0x5B:
                msg = null;
                try {
                    msg = new String(ret, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // 91 is 0x5B, so the event code matches the command, with the payload text
                // attached.
                listener.onEvent(91, 0, 0, msg);
                break;
            case (byte) 0xA5:
                msg = null;
                try {
                    msg = new String(ret, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil.info(TAG, "收到的原始数据：" + msg);
                try {
                    JSONObject resultJSON = new JSONObject(msg);
                    if (JsonMapper.hasKey(resultJSON, "param")) {
                        JSONObject param = resultJSON.getJSONObject("param");
                        if (JsonMapper.hasKey(param, "packTotal") && JsonMapper.hasKey(param, "packNo") && JsonMapper.hasKey(param, "content")) {
                            int packTotal = param.getInt("packTotal");
                            int packNo = param.getInt("packNo");
                            // Packet 1 starts a new message and drops any partial content from an
                            // earlier one.
                            if (packNo == 1) {
                                buffer = "";
                                expectedPack = 1;
                            }
                            // With packTotal 3, packets 1, 2 and 3 in order concatenate their
                            // content, the event fires on packet 3, and expectedPack ends at 4. A
                            // repeated, skipped or out-of-range packet reports -27 and leaves the
                            // state alone, so the awaited packet can still be accepted later.
                            // Before any packet 1, expectedPack is 0, so every packet is rejected.
                            if (packNo <= packTotal && packNo == expectedPack) {
                                String content = param.getString("content");
                                buffer += content;
                                if (packTotal == packNo) {

                                    listener.onEvent(cmd, 0, 0, buffer);
                                    expectedPack++;
                                } else {
                                    expectedPack++;
                                }
                            } else {
                                listener.onEvent(-27, 0, 0, null);
                            }
                        } else {
                            // A param that lacks packTotal, packNo or content is reported under
                            // the same command, with text that describes it.
                            msg = "未按要求协议格式组装" + param.toString();

                            listener.onEvent(cmd, 0, 0, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown commands are forwarded as the signed command byte, with no data.
                listener.onEvent((byte) cmd, 0, 0, null);
                break;
        }
    }

    @Override
    public Object decode(byte[] data) {
        return null;
    }
}
