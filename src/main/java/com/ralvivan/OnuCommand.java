package com.ralvivan;

import java.text.ParseException;

/**
 * One command line of the ONU shell: builds the line from the arguments and parses the reply.
 */
public interface OnuCommand {
    String buildCommand(Object... args);

    /** Registers this command on the channel; a null channel is ignored. */
    void sendCommand(CommandChannel channel);

    <V> V parseResult(String reply) throws ParseException;
}
