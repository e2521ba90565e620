/*
 * Helpers for MAC address strings: format checking, normalising dashed or bare 12-digit forms to
 * colon form, converting to a number and shifting an address by an offset.
 */
package com.ralvivan;

import java.util.regex.Pattern;

public class MacUtil {

    /**
     * mac 地址偏移offset
     */
    public static String offsetMac(String mac, int offset) {
        String result;
        long macLong = macToLong(mac);//返回整型时要注意是否越界
        // Keeps the first nine characters, such as "00:11:22:", and rebuilds only the last three
        // octets.
        String fou = mac.substring(0, 9);
        // Adds the offset to the whole value and keeps the last six lowercase hex digits, so a
        // carry out of the low three octets is dropped, e.g. "00:11:22:33:44:FF" plus 1 gives
        // "00:11:22:33:45:00".
        String end_six_hex = Long.toHexString(macLong + offset);
        String end_six = end_six_hex.substring(end_six_hex.length() - 6, end_six_hex.length());
        StringBuffer insertStr = new StringBuffer(end_six);
        insertStr.insert(2, ":");
        insertStr.insert(5, ":");
        result = fou + insertStr.toString();
        return result;
    }

    /**
     * 判断是否为mac地址格式
     */
    public static boolean isMacAddress(String str) {
        String regex = "([0-9A-Fa-f]{2})(:[0-9A-Fa-f]{2}){5}";

        // Only six colon-separated hex pairs match; dashed or bare forms return false.
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * 去掉'-'，无':'的12位mac按两位插入':'
     */
    public static String formatMac(String mac) {
        String replace = mac.replaceAll("-", "");
        StringBuilder stringBuilder = new StringBuilder(replace);
        // Inserts from the right end so earlier positions don't shift, e.g. "00-11-22-33-44-55"
        // becomes "001122334455" and then "00:11:22:33:44:55".
        if (!replace.contains(":") && replace.length() == 12)
            for (int i = 10; i >= 2; i = i - 2) {
                stringBuilder.insert(i, ":");
            }
        String result = stringBuilder.toString();
        LogUtil.info("MacUtil", "mac is----->" + result);
        return result;
    }

    /**
     * Mac（string）转Longint
     */
    public static long macToLong(String macStr) {
        // Only colons are removed, so a dashed address fails to parse and throws
        // NumberFormatException.
        String temp = macStr.replaceAll("\\:", "");
        long mac = Long.parseLong(temp, 16);
        return mac;
    }
}
