package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * Reads the reply of a "set" command line: the shell answers "success" when the value took and an
 * error text otherwise.
 */
public final class ResponseParser {
    private ResponseParser() {
    }

    public static Boolean parseSetResult(String reply) throws ParseException {
        if (TextUtils.isEmpty(reply)) {
            throw new ParseException("命令没有返回", 0);
        }
        for (String line : reply.split("\r?\n")) {
            String l = line.trim().toLowerCase();
            if (l.equals("ok") || l.contains("success")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * The text after "key:" (or "key=") on the first line holding key, trimmed; null when no line
     * has it.
     */
    public static String valueOf(String reply, String key) throws ParseException {
        if (TextUtils.isEmpty(reply)) {
            throw new ParseException("命令没有返回", 0);
        }
        for (String line : reply.split("\r?\n")) {
            int i = line.indexOf(key);
            if (i < 0) continue;
            String rest = line.substring(i + key.length()).trim();
            if (rest.startsWith(":") || rest.startsWith("=")) {
                return rest.substring(1).trim();
            }
        }
        return null;
    }
}
