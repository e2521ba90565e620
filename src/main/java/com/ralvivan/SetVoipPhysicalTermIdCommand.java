/*
 * Command that writes the H.248 physical termination ID from a VoIP bean. buildCommand formats a
 * tcapi set line, sendCommand registers a request that carries this command on a channel, and
 * parseResult passes the reply to ResponseParser.parseSetResult.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

public class SetVoipPhysicalTermIdCommand implements OnuCommand {
    @Override
    public String buildCommand(Object... data) {
        // The first argument must be a VoIP: a null one throws IllegalStateException, and any
        // other type fails the cast with ClassCastException.
        Object[] params = TextParseUtils.requireMinLength(1, data);
        VoIP voIP  = (VoIP)params[0];
        if(voIP == null){
            throw new IllegalStateException();
        }
        return String.format("tcapi set VoIPH248_Entry0 PhysicalTermID %s", voIP.getVoIPH248PhysicalTermID());
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        // A null channel registers nothing.
        if(channel != null){
            CommandRequest request = new CommandRequest();
            request.id = CommandType.EG_SET_VOIDH248_PHYSICALTERMID.ordinal();
            request.name = CommandType.EG_SET_VOIDH248_PHYSICALTERMID.toString();
            request.flags = 196608;
            request.timeout = 17000;
            request.command = this;
            channel.register(request);
        }
    }


    @Override
    public <V> V parseResult(String response) throws ParseException {
        return (V) ResponseParser.parseSetResult(response);
    }
}
