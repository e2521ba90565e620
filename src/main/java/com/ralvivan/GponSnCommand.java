package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * Sets the GPON serial number on the unit; the command text is "prolinecmd xponsn set" followed by
 * the serial.
 */
public class GponSnCommand implements OnuCommand {

    @Override
    public String buildCommand(Object... args) {
        // Only args[0] is read and it must be a String; a null or empty serial throws instead of
        // building a command.
        String sn = (String) args[0];

        if (TextUtils.isEmpty(sn)) {
            throw new RuntimeException("参数为空sn prefix");
        }
        return String.format("prolinecmd xponsn set %s", sn);
    }

    @Override
    public void send(CommandChannel e) {
        // With a null channel nothing is submitted and no error is raised.
        if (e != null) {
            CommandRequest request = new DefaultCommandRequest();
            request.commandType = CommandType.G_SET_GPON_SN.ordinal();
            request.commandName = CommandType.G_SET_GPON_SN.toString();
            // The reply buffer is 64 * 1024 = 65536 bytes and the timeout is 17000 ms, which is 17
            // s.
            request.bufferSize = 64 * 1024;
            request.timeoutMillis = 17000;
            request.command = this;
            e.submit(request);
        }
    }

    @Override
    public <V> V parseResponse(String s) throws ParseException {
        // A null or empty reply means the unit answered nothing, so it is reported at offset 0 and
        // not parsed.
        if (TextUtils.isEmpty(s)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            return ResponseParser3.parseSetResult(s);
        }
    }
}
