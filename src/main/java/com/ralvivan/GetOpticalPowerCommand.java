/*
 * Builds an OpticalPower from one sendcmd reply. buildCommand ignores its arguments, and
 * parseResult copies the RxPower and TxPower values into the bean as strings.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.OpticalPower;


import java.text.ParseException;

/**
 * Reads the received and sent optical power (dBm).
 */
public final class GetOpticalPowerCommand extends SendcmdCommand {
    public GetOpticalPowerCommand() {
        super(OnuCommandType.EG_GET_OPTICAL_POWER);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showoptical";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        OpticalPower power = new OpticalPower();
        String rx = ResponseParser.valueOf(reply, "RxPower");
        String tx = ResponseParser.valueOf(reply, "TxPower");
        // A value for which valueOf returns null is not set, so that field keeps OpticalPower's
        // default instead of being overwritten with null.
        if (rx != null) {
            power.setRxPower(rx);
        }
        if (tx != null) {
            power.setTxPower(tx);
        }
        return (V) power;
    }
}
