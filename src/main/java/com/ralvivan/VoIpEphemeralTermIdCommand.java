/*
 * Builds the tcapi command that sets the H248 ephemeral termination ID count from a VoIP bean. It
 * registers itself with a channel through a CommandRequest and passes response parsing to
 * ResponseParser.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

public class VoIpEphemeralTermIdCommand implements OnuCommand {

    @Override
    public String buildCommand(Object... objects) {
        objects = TextParseUtils.requireMinLength(1, objects);
        // Only the first argument is used. It must be a VoIP, or the cast throws
        // ClassCastException; null is rejected just below.
        VoIP voip = (VoIP) objects[0];
        if (voip == null) {
            throw new IllegalStateException();
        }
        return String.format("tcapi set VoIPH248_Common EphemeralTermIDNum %d", voip.getVoIPH248EphemeralTermIDNum());
    }

    @Override
    public void sendCommand(CommandChannel executor) {
        // A null channel makes this a silent no-op.
        if (executor == null) {
            return;
        }
        CommandRequest car = new CommandRequest();
        // id and name come from the same enum constant, so they always agree.
        car.id = CommandType.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal();
        car.name = CommandType.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.toString();
        car.flags = 196608;
        car.timeout = 17000;
        car.command = this;
        executor.register(car);
    }

    @Override
    public <V> V parseResult(String response) throws ParseException {
        // Unchecked cast: the caller's chosen V must match what parseSetResult returns.
        return (V) ResponseParser.parseSetResult(response);
    }

}
