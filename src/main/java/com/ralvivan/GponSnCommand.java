/*
 * Builds, registers and parses the command that sets a GPON serial number on the ONU.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

public class GponSnCommand implements OnuCommand {

    @Override
    public String buildCommand(Object... args) {
        // args[0] must be a non-empty String, and null or empty throws RuntimeException; for
        // example, ABC123 gives prolinecmd xponsn set ABC123.
        String sn = (String) args[0];

        if (TextUtils.isEmpty(sn)) {
            throw new RuntimeException("参数为空sn prefix");
        }
        return String.format("prolinecmd xponsn set %s", sn);
    }

    @Override
    public void sendCommand(CommandChannel e) {
        // A null channel is ignored; otherwise the request takes the enum's ordinal and name as id
        // and name and carries this command object.
        if (e != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandType.G_SET_GPON_SN.ordinal();
            request.name = CommandType.G_SET_GPON_SN.toString();
            request.flags = 0x30000;
            request.timeout = 17000;
            request.command = this;
            e.register(request);
        }
    }

    @Override
    public <V> V parseResult(String s) throws ParseException {
        // A null or empty reply throws ParseException at offset 0; otherwise the parsed result is
        // cast unchecked to the caller's V.
        if (TextUtils.isEmpty(s)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            return (V) ResponseParser.parseSetResult(s);
        }
    }
}
