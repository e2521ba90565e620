package com.ralvivan;

/**
 * One registered ONU command: its id (the ordinal of its id enum), name, flags, reply time-out
 * and the command that builds the line and parses the reply.
 */
public class CommandRequest extends Command {
    public int id;
    public String name;
    public int flags;
    public long timeout = 17000;
    public OnuCommand command;

    @Override
    public String toString() {
        return "CommandRequest{id=" + id + ", name=" + name + ", timeout=" + timeout + '}';
    }
}
