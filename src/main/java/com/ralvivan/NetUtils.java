/*
 * Static helpers for a byte-level network protocol: checksums, IPv4 text to bytes, big-endian
 * integer reading and input checks. verify, encodeData and concatBytes hand off to ByteUtils,
 * while checksum, bytesToInt and the checks compute locally.
 */
package com.ralvivan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {

    public static Pattern NUMERIC_PATTERN = Pattern.compile("[0-9]*");
    public static volatile boolean connected = false;

    public static boolean verify(byte[] data) {
        return ByteUtils.isChecksumValid(data);
    }

    public static byte[] ipToBytes(String ips) {
        byte[] ipinfo = new byte[4];
        String[] ipStr = ips.split("\\.");
        ipinfo[0] = (byte) Integer.parseInt(ipStr[0]);
        ipinfo[1] = (byte) Integer.parseInt(ipStr[1]);
        ipinfo[2] = (byte) Integer.parseInt(ipStr[2]);
        ipinfo[3] = (byte) Integer.parseInt(ipStr[3]);
        return ipinfo;
    }

    public static byte[] encodeData(byte[] data) {
        return ByteUtils.checksum(data);
    }

    // 累加和取模后取反加一，返回高低两字节
    public static byte[] checksum(int[] p) {
        int c = 0;
        for (int i = 0; i < p.length; i++) {
            if (p[i] < 0) {
                p[i] = p[i] & 0xFF;
            }
            c = c + p[i];
        }
        c = c % 65535;
        c = c ^ 0xFFFF;
        c = c + 1;
        byte[] b = new byte[]{(byte) (((byte) (c >> 8)) & 0xff),
                (byte) (((byte) c) & 0xff)};
        return b;
    }

    // 按4字节大端解析
    public static int bytesToInt(byte[] src) {
        int result = 0;
        int l = src.length;
        for (int i = 0; i < l; i++) {
            result = result + ((0x000000ff & src[i]) << (8 * (3 - i)));
        }
        return result;
    }

    public static byte[] concatBytes(byte[] src, byte[]... concats) {
        return ByteUtils.concat(src, concats);
    }

    public static boolean isDigits(String src) {
        return NUMERIC_PATTERN.matcher(src).matches();
    }

    public static boolean isValidIp(String ipAddress) {
        if (null == ipAddress) {
            return false;
        }
        String ipv4 = "(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}";
        Pattern pattern = Pattern.compile(ipv4);
        Matcher matcher = pattern.matcher(ipAddress);
        return matcher.matches();
    }

    public static int toUnsigned(byte b) {
        int ret = 0;
        ret = ((int) b) & 0xff;
        return ret;
    }
}
