package com.ralvivan;

/**
 * Fetches and flashes the firmware image from the TFTP server given.
 */
public final class TftpUpdateVersionCommand extends TcapiCommand {
    public TftpUpdateVersionCommand() {
        super(CommandType.EG_TFTP_UPDATE_VERSION);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd tftpupdate " + arg(args);
    }
}
