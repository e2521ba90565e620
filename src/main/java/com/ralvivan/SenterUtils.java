/*
 * Static helpers used across the app: byte and hex conversions, two packet builders that place a
 * command behind a six-byte header, shared-preference access, network-state checks and shell
 * command execution. Multi-byte header fields are written low byte first through intToBytes, while
 * shortToBytes and the bytesToInt helpers put the first byte highest. The network checks turn a
 * null context or missing NetworkInfo into a null state, which counts as not connected. The
 * mutable static fields are process-wide, so every caller shares one copy.
 */
package com.ralvivan;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SenterUtils {
    public static long startTime;
    public static long endTime;
    public static int count;
    public static Context appContext;
    public static String serverIp = "192.168.15.216";
    public static int serverPort = 10002;
    public static int sequence = 0;
    public static final int CMD_ID_I = 0x7706;
    public static final int CMD_ID_J = 0x7707;

    public static final int CMD_ID_K = 0x7710;

    public static final int CMD_ID_L = 0x7714;

    public static final int CMD_ID_M = 0x7711;

    public static final int CMD_ID_N = 0x7712;

    public static final int CMD_ID_O = 0x7713;

    public static final int CMD_ID_P = 0x7714;

    public static final int CMD_ID_Q = 0x7720;
    public static final int CMD_ID_R = 0x7721;

    public static final int CMD_ID_S = 0x7722;

    public static final int CMD_ID_T = 0x7723;

    public static final int CMD_ID_U = 0x7724;

    public static final int CMD_ID_V = 0x7740;

    public static final int CMD_ID_W = 0x7741;

    public static final int CMD_ID_X = 0x7742;

    public static final int CMD_ID_Y = 0x7743;

    public static final int CMD_ID_Z = 0x7744;


    public static final int MSG_NO_NETWORK = 0x7715;
    public static final int MSG_WIFI_CONNECTED = 0x7716;

    public static final int CMD_EXTRA = 0x8811;
    
    public static final int CMD_OPEN_AP = 0x7745;
    public static final int CMD_CLOSE_AP = 0x7746;
    public static final int CMD_SCAN_AP = 0x7747;
    public static final int CMD_SET_NETWORK = 0x7748;
    public static final int CMD_QUERY_NETWORK = 0x7749;


    // 命令分类
    public static final short FRAME_TYPE_SHORT_A = 0x1001;
    public static final short FRAME_TYPE_SHORT_B = 0x1002;



    public static final byte[] PACKET_TEMPLATE_A = {0, 16, 65, 0, 0, 0, 0, -86, -86, -86, -106, 105, 0, 3, 32, 1, 34, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] PACKET_TEMPLATE_B = {1, 16, 65, 0, 0, 0, 0, -86, -86, -86, -106, 105, 0, 3, 32, 2, 33, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] PACKET_TEMPLATE_C = {1, 16, 65, 0, 0, 0, 0, -86, -86, -86, -106, 105, 0, 3, 48, 1, 50, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};



    /**
     * Renders each byte as two lowercase hex digits followed by a full-width space. Negative bytes
     * are masked into 0–255 first, so byte -1 gives "ff" and byte 5 gives "05".
     */
    public static String toHexString(byte[] mBuffer) {
        int buffer[] = new int[mBuffer.length];
        String receiveHex = "";
        for(int i = 0; i < buffer.length; i++) {
            buffer[i] = mBuffer[i];
            if(buffer[i] < 0) {
                buffer[i] = buffer[i] & 0xff;
            }
            if(buffer[i] < 16) {
                receiveHex += "0" + Integer.toHexString(buffer[i]) + "　";
            }else {
                receiveHex += Integer.toHexString(buffer[i]) + "　";
            }
        }
        return receiveHex;
    }

    /**
     * Puts byte i at shift (3 - i) * 8, so the first byte is the most significant.
     * {0x01,0x02,0x03,0x04} gives 0x01020304, while the two bytes {0x01,0x02} give 0x01020000.
     */
    public static int bytesToIntBigEndian(final byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            // 第0个字节移到最高的第4字节位置
            int shift = (3 - i) * 8;
            // Masking with 0xFF keeps a negative byte from sign-extending into the upper bits.
            value += (bytes[i] & 0x000000FF) << shift;
        }
        return value;
    }


    /**
     * The first byte becomes the high byte of a two-byte value. {0x12,0x34} gives 0x1234, and the
     * single byte {0x12} gives 0x1200.
     */
    public static int bytesToIntLittleEndian(final byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            // 第0个字节作为两字节值的高位
            int shift = (1 - i) * 8;
            value += (bytes[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Writes into the same preference file that getPref reads, opened in multi-process mode.
     * commit writes synchronously before returning.
     */
    public static void putPref(Context context, String pref_name, String pref_type) {
        SharedPreferences pref = context.getSharedPreferences("YaXin",
                context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit(); //编辑
        //往preference中存入值
        editor.putString(pref_name, pref_type);
        editor.commit(); //提交
    }

    public static String getPref(Context context, String pref_name) {
        SharedPreferences pref = context.getSharedPreferences("YaXin",
                context.MODE_MULTI_PROCESS); //多进程模式

        // A missing key reads as an empty string.
        return pref.getString(pref_name, "");
    }

    /**
     * Returns null for a null context or when the device reports no Wi-Fi network info.
     * isConnectedState treats null as not connected.
     */
    public static State getWifiState(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return null;
        }
        return networkInfo.getState();
    }

    public static State getMobileState(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo == null) {
            return null;
        }
        return networkInfo.getState();
    }

    /**
     * CONNECTING counts as connected, so a link that is still being set up passes.
     */
    public static boolean isConnectedState(State state) {
        return State.CONNECTED == state || State.CONNECTING == state;
    }

    public static boolean isMobileConnected(Context context) {
        return isConnectedState(getMobileState(context));
    }

    public static boolean isWifiConnected(Context context) {
        return isConnectedState(getWifiState(context));
    }

    /**
     * Runs the checks on a new thread and reports through the handler. MSG_NO_NETWORK is sent only
     * when neither mobile nor Wi-Fi is up; a mobile-only connection still sends
     * MSG_WIFI_CONNECTED.
     */
    public static void checkNetworkAsync(final Context context, final Handler handler) {
        new Thread() {

            @Override
            public void run() {
                boolean isWifiConnect = isWifiConnected(context);
                if (!isMobileConnected(context) && !isWifiConnect) {
                    LogUtil.debugWithTraceMessage("ConstTool", "无网络");
                    handler.sendEmptyMessage(MSG_NO_NETWORK);
                } else {
                    handler.sendEmptyMessage(MSG_WIFI_CONNECTED);
                    LogUtil.debugWithTraceMessage("ConstTool", "WIFI上网");
                }
            }
        }.start();
    }


    /**
     * String key constants grouped under nested classes.
     */
    public static class Tags {
        public static class NameValue {
            public static final String NAME = "Name";
            public static final String VALUE = "Value";
        }
    }




    /**
     * 打包函数，长命令
     */
    public static byte[] packFrames(short commandTemplate, byte[] command, int passThroughIsSetting) {
        // Splits the command into 64-byte blocks, each written as a 0x00 marker plus 64 data
        // bytes. They follow a six-byte header of the two-byte type and the four-byte total block
        // length, both low byte first. Example: 100 bytes give lenIndex 2 and lens 130, so 136
        // bytes in all, and the second block holds bytes 64–99 followed by 28 zeros.
        byte[] commandType = intToBytes(commandTemplate, 2);
        byte[] packetCommand = null;
        // Ceiling division. An empty command gives 0 blocks and a bare six-byte header with length
        // 0.
        int lenIndex = (command.length + 63) / 64;
        int lens = lenIndex * 65;
        byte[] comLenbyte = null;

        comLenbyte = intToBytes(lens, 4);
        packetCommand = new byte[6 + lens];
        packetCommand[0] = commandType[0];
        packetCommand[1] = commandType[1];
        packetCommand[2] = comLenbyte[0];
        packetCommand[3] = comLenbyte[1];
        packetCommand[4] = comLenbyte[2];
        packetCommand[5] = comLenbyte[3];
        for (int i = 0; i < lenIndex; i++) {
            packetCommand[6 + i * 65] = 0x00;
            // Only the last block can be partial, so the earlier blocks copy all 64 bytes without
            // a bounds check.
            if (i < lenIndex - 1) {
                for (int j = 0; j < 64; j++) {
                    packetCommand[7 + i * 65 + j] = command[i * 64 + j];
                }
            } else {
                for (int j = 0; j < 64; j++) {
                    if (j < (command.length - i * 64)) {
                        packetCommand[7 + i * 65 + j] = command[i * 64 + j];
                    } else {
                        packetCommand[7 + i * 65 + j] = 0x00;
                    }
                }
            }
        }
        return packetCommand;
    }


    /**
     * 打包函数，短命令
     */
    public static byte[] packCommand(short commandType, byte[] command, int passThroughIsSetting) {
        // Lays out the type (2 bytes), the length lens - 6 (4 bytes), a 0x00 byte, a two-byte
        // field at 7–8, then the payload from index 9. Payloads under 62 bytes are padded, so the
        // packet is 71 bytes. Example: 10 bytes give dataLength 12, structSize 52, length field
        // 65, payload at 9–18 and zeros at 19–70.
        int length = command.length;
        short dataLength = (short) (length + 2);
        byte[] commandTypeByte = intToBytes(commandType, 2);
        byte[] commandLenbyte = intToBytes(dataLength, 2);
        int structSize = 64 - dataLength;
        // For payloads of 62 bytes or more this is the exact size; 100 bytes give a 109-byte
        // packet.
        int lens = dataLength + 1 + 6;
        //数据不足64字节时总长度固定为71，反之则为实际长度
        if (structSize > 0) {
            lens = 71;
        }
        byte[] comLenbyte = intToBytes(lens - 6, 4);

        byte[] packetCommand = new byte[lens];

        packetCommand[0] = commandTypeByte[0];
        packetCommand[1] = commandTypeByte[1];
        packetCommand[2] = comLenbyte[0];
        packetCommand[3] = comLenbyte[1];
        packetCommand[4] = comLenbyte[2];
        packetCommand[5] = comLenbyte[3];
        packetCommand[6] = 0x00;
        // Modes 1 and 2 put a fixed value in bytes 7–8, and mode 0 puts dataLength there low byte
        // first. Any other value leaves both bytes zero from array initialization.
        if(passThroughIsSetting==1){
            packetCommand[7] = 0x0f;
            packetCommand[8] = 0x00;
        }else if(passThroughIsSetting==2){
            packetCommand[7] = 0x04;
            packetCommand[8] = 0x00;
        }else if(passThroughIsSetting==0){
            packetCommand[7] = commandLenbyte[0];
            packetCommand[8] = commandLenbyte[1];
        }
        for (int i = 0; i < dataLength - 2; i++) {
            packetCommand[7 + i + 2] = command[i];
        }
        //剩余部分补0x00
        if (structSize > 0) {
            // Padding ends at index 70 because length + structSize is always 62 in this branch.
            for (int i = length; i < length + structSize; i++) {
                packetCommand[7 + i + 2] = (byte) 0x00;
            }
        }
        // The logged hex drops leading zeros, unlike toHexString, so byte 5 shows as "5".
        int[] temp = new int[packetCommand.length];
        String packetCommandString = "";
        for (int i = 0; i < packetCommand.length; i++) {
            temp[i] = packetCommand[i];
            if (temp[i] < 0) {
                temp[i] = temp[i] & 0xff;
            }
            packetCommandString += Integer.toHexString(temp[i]) + "　";
        }
        LogUtil.errorWithTraceMessage("ConstTool ", "打包后的命令 " + packetCommandString);
        return packetCommand;
    }

    /**
     * Short类型转byte[]，高位在前
     */
    public static byte[] shortToBytes(int r) {
        // High byte first: 0x1234 gives {0x12, 0x34}.
        byte[] b = new byte[2];
        b[0] = (byte) ((r >> 8) & 0xff);
        b[1] = (byte) (r & 0xff);
        return b;
    }

    /**
     * int类型转 byte[]，低位在前，type为2或4字节
     */
    public static byte[] intToBytes(int r, int type) {
        // Low byte first: 0x1234 with type 2 gives {0x34, 0x12}. Bits beyond the chosen width are
        // dropped, and a type other than 2 or 4 returns null.
        if (type == 2) {
            byte[] b = new byte[2];
            b[0] = (byte) (r & 0xff);
            b[1] = (byte) ((r >> 8) & 0xff);
            return b;
        } else if (type == 4) {
            byte[] b = new byte[4];
            b[0] = (byte) (r & 0xff);
            b[1] = (byte) ((r >> 8) & 0xff);
            b[2] = (byte) ((r >> 16) & 0xff);
            b[3] = (byte) ((r >> 24) & 0xff);
            return b;
        }
        return null;
    }

    public static long [] receiveBuffer = new long [1024];

    /**
     * 执行shell命令，返回标准输出与错误输出中的非空行
     */
    public static String execShell(String command) {
        // Runs the command through sh -c and returns the non-blank stdout lines, then the
        // non-blank stderr lines, each ending in a newline. On any exception the stack trace is
        // printed and the text read so far is returned.
        String msg = "";
        String cmd[] = { "sh", "-c", command};
        Process p = null;
        BufferedReader reader1 = null;
        BufferedReader reader2 = null;
        try {
            p = Runtime.getRuntime().exec(cmd);

            reader1 = new BufferedReader(
                    new InputStreamReader(p.getInputStream()), 7777);
            reader2 = new BufferedReader(
                    new InputStreamReader(p.getErrorStream()), 7777);
            final List<String> errLines = new ArrayList<String>();
            // Draining stderr at the same time keeps a full error pipe from blocking the process
            // while stdout is still being read.
            Thread errThread = ShellExecutor.drainInBackground(reader2, errLines);
            String line1;
            // Standard error is drained on its own thread while standard output is read, so the
            // output is all stdout lines followed by all stderr lines.
            while ((line1 = reader1.readLine()) != null) {
                if (!isBlank(line1)) {
                    msg += line1 + "\n";
                }
            }
            // join makes sure the background thread has finished adding lines before errLines is
            // iterated.
            errThread.join();
            for (String line2 : errLines) {
                if (!isBlank(line2)) {
                    msg += line2 + "\n";
                }
            }
            p.waitFor();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether reading succeeded or not: the process is destroyed and its output
            // stream and both readers are closed.
            if (p != null) {
                p.destroy();
                ShellExecutor.closeQuietly(p.getOutputStream());
            }
            ShellExecutor.closeQuietly(reader1);
            ShellExecutor.closeQuietly(reader2);
        }
        return msg;
    }

    /**
     * True for null, empty or whitespace-only strings, since trim drops leading and trailing
     * spaces and control characters.
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0 || ""
                .equals(str.trim()));
    }

    /**
     * Logs at debug level with the tag repeated as the message prefix; logHexPrefixed logs at info
     * level with a prefix the caller gives.
     */
    public static void logHex(String TAG, byte[] arrby) {
        LogUtil.debugWithTraceMessage(TAG, TAG
                + ByteUtils.toHexString(arrby));
    }

    public static void logHexPrefixed(String TAG, String sPrefix, byte[] arrby) {
        LogUtil.infoWithTraceMessage(TAG, sPrefix
                + ByteUtils.toHexString(arrby));
    }
}
