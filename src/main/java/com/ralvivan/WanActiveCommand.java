/*
 * Command that activates a WAN connection: buildCommand formats a prolinecmd line from the Wan's
 * index, sendCommand registers a request for it, and parseResult maps the set response to a Wan
 * error code.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * 激活WAN连接
 */
public class WanActiveCommand implements OnuCommand {

    @Override
    public String buildCommand(Object... args) {
        // At least one argument is required and the first must be a Wan; a null first argument
        // throws IllegalStateException.
        Wan wan = (Wan) TextParseUtils.requireMinLength(1, args)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }
        return String.format("prolinecmd wanactive ifindex %s", wan.getIndex());
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        // With a null channel nothing is registered; id and name come from EG_SET_LANMODE.
        if (channel != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandType.EG_SET_LANMODE.ordinal();
            request.name = CommandType.EG_SET_LANMODE.toString();
            request.flags = 0x30000;
            request.timeout = 17000;
            request.command = this;
            channel.register(request);
        }
    }

    /**
     * A successful set maps to Wan.ErrorNO.SUCCESS and any other result to FAIL, so the caller's V
     * must be Wan.ErrorNO.
     */
    @Override
    public <V> V parseResult(String result) throws ParseException {
        boolean suc = ResponseParser.parseSetResult(result);
        return suc ? (V) Wan.ErrorNO.SUCCESS : (V) Wan.ErrorNO.FAIL;
    }

}
