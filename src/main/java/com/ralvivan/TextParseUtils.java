/*
 * Static text helpers for command output: hex conversion in both directions, regex extraction of
 * the first number, hex token, MAC address or key-value pair, splitting on a separator, and
 * mapping output to a Boolean. Each extractor compiles its pattern on every call and returns the
 * first match, or an empty string or the caller's default when the text is empty or nothing
 * matches. hexToLong chains extractHexToken with Long.parseLong.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParseUtils {
	public static String HEX_CHARS = "0123456789ABCDEF";

	public static String byteToHex(byte b) {
		// The unsigned shift and mask give the high nibble; forDigit produces lowercase letters,
		// so (byte)0xAB becomes "ab", unlike the uppercase HEX_CHARS output of stringToHex.
		char[] chars = { Character.forDigit((b >>> 4) & 0x0F, 16),

		Character.forDigit(b & 0x0F, 16) };
		return new String(chars);
	}

	@SafeVarargs
	public static <T> T[] requireMinLength(int minLength, T... strs) {
		// Returns the same array when it has at least minLength elements; a null or shorter array
		// throws RuntimeException.
		if (null == strs || strs.length < minLength)
			throw new RuntimeException("参数不合法");
		return strs;
	}

	public static String hexToString(String hex) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length() / 2);
		// Reads two characters per output byte, high nibble first, so "4a" becomes the single byte
		// 0x4A; the bytes are decoded with the platform default charset.
		for (int i = 0; i < hex.length(); i += 2) {
			baos.write((HEX_CHARS.indexOf(Character.toUpperCase(hex.charAt(i))) << 4
					| HEX_CHARS.indexOf(Character.toUpperCase(hex.charAt(i + 1)))));
		}
		return new String(baos.toByteArray());
	}

	public static String stringToHex(String str) {
		byte[] bytes = str.getBytes();
		StringBuilder hex = new StringBuilder(2 * bytes.length);
		for (byte b : bytes) {
			// Masking before the shift keeps the index in 0..15 even for bytes of 0x80 or above,
			// which are negative in Java.
			hex.append(HEX_CHARS.charAt((b & 0xF0) >> 4)).append(HEX_CHARS.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	public static long hexToLong(String hexSrc) {
		String hexStr = extractHexToken(hexSrc);
		if (TextUtils.isEmpty(hexStr)) {
			throw new IllegalArgumentException("参数不合法:hexSrc-->" + hexSrc);
		}
		// The token keeps its 0x or 0X prefix, which is stripped here before base-16 parsing, so
		// "val=0x2B" gives 43; values above Long.MAX_VALUE throw NumberFormatException.
		return Long.parseLong(hexStr.replaceAll("^0[x|X]", ""), 16);
	}

	/**
	 * 截取第一个数字（如匹配百分比，提取百分比值）,支持正负数
	 */
	public static String extractNumber(String numtext) {
		if (TextUtils.isEmpty(numtext)) {
			return "";
		}
		// Optional minus sign, digits, optional fraction: "-12.5%" gives "-12.5", while ".5" gives
		// "5".
		Pattern p = Pattern.compile("\\-?\\d+(\\.\\d+)?");
		Matcher m = p.matcher(numtext);
		return m.find() ? m.group() : "";
	}

	public static String extractNumberOrDefault(String numtext, String defaultValue) {
		if (TextUtils.isEmpty(numtext)) {
			return defaultValue;
		}
		Pattern p = Pattern.compile("\\-?\\d+(\\.\\d+)?");
		Matcher m = p.matcher(numtext);
		return m.find() ? m.group() : defaultValue;
	}

	/**
	 * 截取第一个16进制数字 (如0x0000002B00364552)
	 */
	public static String extractHexToken(String hextext) {
		if (TextUtils.isEmpty(hextext)) {
			return "";
		}
		// The word boundaries reject tokens glued to more word characters, so "0x1Fg" yields "".
		Pattern p = Pattern.compile("\\b0[xX][0-9a-fA-F]+\\b");
		Matcher m = p.matcher(hextext);
		return m.find() ? m.group() : "";
	}

	/**
	 * 截取第一个MAC地址
	 */
	public static String extractMacAddress(String mactext) {
		if (TextUtils.isEmpty(mactext)) {
			return "";
		}

		// Matches only six colon-separated pairs; hyphen-separated addresses give "".
		Pattern p = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
		Matcher m = p.matcher(mactext);
		return m.find() ? m.group() : "";
	}

	/**
	 * 根据正则表达式 提取数值的方法接口 提取第一个匹配的数值
	 */
	public static String findByPattern(String text, String pattern) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		// The caller's pattern is compiled on every call and throws PatternSyntaxException if it
		// is invalid.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(text);
		return m.find() ? m.group() : "";
	}

	/**
	 * 如temp 0,0,err:0 pppoe err:0 < 参数2 >数值对 如temp 0, 则 temp 可以当做参数2使用
	 *
	 * @return 如:temp 0, pppoe err:0,
	 */
	public static String findKeyValuePair(String text, String prefix, boolean dicidePrefix) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		// 此处的@param prefix 在使用时，需要在反斜杠前面加\如\\w
		Pattern p;
		if (dicidePrefix) {
			// Requires exactly one digit and then a comma, so prefix "temp" finds "temp 0," in
			// "temp 0,0" but nothing in "temp 10,".
			p = Pattern.compile(prefix + "\\s+\\d,");
		} else {
			p = Pattern.compile(prefix + "\\d,");
		}
		Matcher m = p.matcher(text);
		return m.find() ? m.group() : "";
	}

	/**
	 * @param text
	 *            按splitStr分割字符串
	 * @return 如: temp -1, -1, ,-1 返回-1
	 */
	public static String splitValue(String text, String splitStr) {
		String value = "";
		// The separator is a regex; the second piece is returned trimmed, so "temp: 5" split on
		// ":" gives "5".
		String[] data = text.split(splitStr);
		if (data.length < 2) {
			return value;
		}
		return data[1].trim();
	}

	public static String splitValueOrDefault(String text, String splitStr, String defaultValue) {
		String[] data = text.split(splitStr);
		if (data.length < 2) {
			return defaultValue;
		}
		return data[1].trim();
	}

	/**
	 * 判断是否为数字（正则表达式）
	 */
	public static boolean isDigits(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		// matches() needs the whole string to be digits, so signs and decimal points fail; the
		// empty case returned false above.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(text);
		return m.matches();
	}

	public static <V> V parseResult(String output, String successStr) throws ParseException {
		if (TextUtils.isEmpty(output))
			throw new ParseException("没有返回值", 0);
		// The success text is checked before "FAIL", so output containing both gives TRUE; V must
		// accept a Boolean or the caller gets a ClassCastException.
		if (output.contains(successStr))
			return trueValue();
		if (output.contains("FAIL"))
			return falseValue();
		throw new ParseException("解析失败-->" + output, 0);
	}

	public static <V> V falseValue() {
		return (V) Boolean.FALSE;
	}

	static public <V> V trueValue() {
		return (V) Boolean.TRUE;
	}
}
