package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * A command of the ONU devices of design A in the "sendcmd" shell: RemoteOnuDevice binds it under
 * its CommandId, SenterOnuDevice attaches it under the CommandCode of the same name. It registers
 * itself with flags 0x30000 and a 17 s reply time-out. The line and the reply are either those of
 * the shell command that already does the same job, or one line format (one "%s" argument) with
 * the "key:value" field read from the reply; a null key reads the reply of a set command.
 */
public abstract class FeatureModule implements OnuCommand {
    public final CommandId id;
    public final OnuCommand command;
    public final String format;
    public final String key;
    public long timeout = 17000;

    protected FeatureModule(CommandId id, OnuCommand command) {
        this(id, command, null, null);
    }

    protected FeatureModule(CommandId id, String format, String key) {
        this(id, null, format, key);
    }

    private FeatureModule(CommandId id, OnuCommand command, String format, String key) {
        this.id = id;
        this.command = command;
        this.format = format;
        this.key = key;
    }

    /** Registers this command on RemoteOnuDevice's channel; a null channel is ignored. */
    public void bind(CommandChannel channel) {
        register(channel, id.ordinal());
    }

    /** Registers this command on SenterOnuDevice's channel; a null channel is ignored. */
    public void attach(CommandChannel channel) {
        register(channel, CommandCode.valueOf(id.name()).ordinal());
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        bind(channel);
    }

    private void register(CommandChannel channel, int code) {
        if (channel == null) {
            return;
        }
        CommandRequest request = new CommandRequest();
        request.id = code;
        request.name = id.toString();
        request.flags = 0x30000;
        request.timeout = timeout;
        request.command = this;
        channel.register(request);
    }

    @Override
    public String buildCommand(Object... args) {
        if (command != null) {
            return command.buildCommand(args);
        }
        return format.contains("%s") ? String.format(format, SendcmdCommand.arg(args)) : format;
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        if (command != null) {
            return command.parseResult(reply);
        }
        if (key == null) {
            return (V) ResponseParser.parseSetResult(reply);
        }
        return (V) value(reply);
    }

    /** The value of this module's key; a reply without it is an error. */
    protected String value(String reply) throws ParseException {
        String value = ResponseParser.valueOf(reply, key);
        if (value == null) {
            throw new ParseException(id + ": " + reply, 0);
        }
        return value;
    }

    /**
     * The WANs of a "showwans" reply: "WanCount:n", then each WAN's fields as "showwan" prints
     * them, the WANs parted by empty lines. With names, each WAN's name is its interface name.
     */
    static ArrayList<Wan> parseWans(String reply, boolean names) throws ParseException {
        if (ResponseParser.valueOf(reply, "WanCount") == null) {
            throw new ParseException("showwans: " + reply, 0);
        }
        ArrayList<Wan> wans = new ArrayList<>();
        for (String block : reply.split("\r?\n\\s*\r?\n")) {
            Wan wan = new GetWanInstanceCommand().parseResult(block);
            if (wan != null) {
                if (names) {
                    wan.setName(wan.getInterfaceName());
                }
                wans.add(wan);
            }
        }
        return wans;
    }
}
