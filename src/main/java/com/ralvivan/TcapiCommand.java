package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A command of the "tcapi"/"prolinecmd"/"sys" ONU shell (RemoteOnuDevice2, OnuDeviceAdapter):
 * registers itself under its CommandType id with flags 0x30000 and a 17 s reply time-out. A set
 * command's reply is read by ResponseParser.parseSetResult; "tcapi show Node" prints one
 * "Attr=Value" line per attribute, "tcapi get Node Attr" the value alone.
 */
public abstract class TcapiCommand implements OnuCommand {
    public final CommandType type;

    protected TcapiCommand(CommandType type) {
        this.type = type;
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        SendcmdCommand.register(channel, type, this);
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }

    /** The first argument as text; a missing or empty one is refused. */
    protected static String arg(Object... args) {
        return SendcmdCommand.arg(args);
    }

    /** A boolean argument as the shell's 1/0. */
    protected static String flag(Object value) {
        return Boolean.TRUE.equals(value) ? "1" : "0";
    }

    /** A value for the line; an unset one is sent empty. */
    protected static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    protected static VoIP voip(Object... args) {
        return (VoIP) TextParseUtils.requireMinLength(1, args)[0];
    }

    protected static Wan wan(Object... args) {
        return (Wan) TextParseUtils.requireMinLength(1, args)[0];
    }

    /** A "tcapi get" reply: the value alone. */
    protected static String value(String reply) throws ParseException {
        if (TextUtils.isEmpty(reply)) {
            throw new ParseException("命令没有返回", 0);
        }
        return reply.trim();
    }

    /** A "tcapi show" reply: Attr=Value per line. */
    protected static Map<String, String> values(String reply) throws ParseException {
        if (TextUtils.isEmpty(reply)) {
            throw new ParseException("命令没有返回", 0);
        }
        Map<String, String> map = new HashMap<>();
        for (String line : reply.split("\r?\n")) {
            int i = line.indexOf('=');
            if (i > 0) {
                map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return map;
    }

    /** A "prolinecmd ... show" table: one row a line, each "key=value" separated by blanks. */
    protected static List<Map<String, String>> rows(String reply) throws ParseException {
        if (reply == null) {
            throw new ParseException("命令没有返回", 0);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : reply.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (String field : line.trim().split("\\s+")) {
                int i = field.indexOf('=');
                if (i > 0) {
                    row.put(field.substring(0, i), field.substring(i + 1));
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
