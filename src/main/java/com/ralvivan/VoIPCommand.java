/*
 * Command that sets the H.248 media gateway port: buildCommand formats a tcapi line from a VoIP
 * value, sendCommand registers a request that points back to this command, and parseResult reads
 * the set response.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * 音视频端口
 */
public class VoIPCommand implements OnuCommand {

    @Override
    public String buildCommand(Object... args) {
        // At least one argument is required and the first must be a VoIP; a null first argument
        // throws IllegalStateException.
        VoIP voip = (VoIP) TextParseUtils.requireMinLength(1, args)[0];
        if (voip == null) {
            throw new IllegalStateException();
        }
        return String.format("tcapi set VoIPH248_Common MediaGatewayPort %d", voip.getVoIPH248MGPort());
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        // A null channel means nothing is registered and no error is raised.
        if (channel != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandType.EG_SET_VOIPH248_MGPORT.ordinal();
            request.name = CommandType.EG_SET_VOIPH248_MGPORT.toString();
            request.flags = 0x30000;
            request.timeout = 17000;
            request.command = this;
            channel.register(request);
        }
    }

    /**
     * The cast is unchecked, so the caller's V must match what parseSetResult returns.
     */
    @Override
    public <V> V parseResult(String result) throws ParseException {
        return (V) ResponseParser.parseSetResult(result);
    }
}
