package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * 音视频端口
 */
public class VoIPCommand implements BindCommand {

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be a non-null VoIP; another type throws ClassCastException.
        VoIP voip = (VoIP) TextParseUtils.requireMinLength(1, args)[0];
        if (voip == null) {
            throw new IllegalStateException();
        }
        // %d needs an integral port value, otherwise String.format throws.
        return String.format("tcapi set VoIPH248_Common MediaGatewayPort %d", voip.getVoIPH248MGPort());
    }

    @Override
    public void execute(CommandChannel channel) {
        // A null channel is ignored and nothing is sent.
        if (channel != null) {
            Command request = new DefaultCommandRequest();
            request.commandId = CommandType.EG_SET_VOIPH248_MGPORT.ordinal();
            request.commandName = CommandType.EG_SET_VOIPH248_MGPORT.toString();
            request.flags = 0x30000;
            request.timeout = 17000;
            request.handler = this;
            channel.send(request);
        }
    }

    @Override
    public <V> V parseResult(String result) throws ParseException {
        return ResponseParser3.parseSetResult(result);
    }
}
