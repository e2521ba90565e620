package com.ralvivan;

import java.text.ParseException;

/** Design A command EG_TFTP_UPDATE_VERSION. */
public class FeatureModule38 extends FeatureModule {
    public FeatureModule38() {
        super(CommandId.EG_TFTP_UPDATE_VERSION, "sendcmd 71 othertest tftpupdate %s %s %s", null);
    }

    /** args: PON type, image name, TFTP server; the line names server, image and PON type. */
    @Override
    public String buildCommand(Object... args) {
        Object[] a = TextParseUtils.requireMinLength(3, args);
        return String.format("sendcmd 71 othertest tftpupdate %s %s %s", a[2], a[1], a[0]);
    }
}
