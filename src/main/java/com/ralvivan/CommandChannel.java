package com.ralvivan;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * The command table of one ONU session: the device registers its commands here, looks them up by
 * id and runs them. Running a command builds its line, sends it over the session, reads the reply
 * up to the prompt or the request's time-out and parses it.
 */
public final class CommandChannel {
    public static final String TAG = "CommandChannel";
    public final OnuDevice session;
    public final Map<Integer, CommandRequest> requests = new HashMap<>();
    public OnuDevice2 device;

    public CommandChannel(OnuDevice session) {
        this.session = session;
    }

    public synchronized void register(CommandRequest request) {
        requests.put(request.id, request);
    }

    public synchronized CommandRequest getRequest(int id) {
        CommandRequest request = requests.get(id);
        if (request == null) {
            throw new IllegalStateException("command not registered: " + id);
        }
        return request;
    }

    /** The registered command under id (RemoteOnuDevice, OnuDeviceAdapter). */
    public CommandRequest getCommand(int id) {
        return getRequest(id);
    }

    /** The registered command under id (SenterOnuDevice). */
    public CommandRequest createCommand(int id) {
        return getRequest(id);
    }

    /** Runs a command got from getCommand. */
    public Object send(Command command, Object... args) throws IOException, InterruptedException {
        return execute((CommandRequest) command, args);
    }

    /** Runs a command got from createCommand. */
    public Object execute(Command command, Object... args) throws IOException, InterruptedException {
        return execute((CommandRequest) command, args);
    }

    public Object execute(CommandRequest request, Object... args) throws IOException, InterruptedException {
        String line = request.command.buildCommand(args);
        String reply = session.execCommand(request.timeout, line);
        try {
            return request.command.parseResult(stripEcho(reply, line));
        } catch (ParseException e) {
            throw new IOException(request.name + ": " + e.getMessage(), e);
        }
    }

    /**
     * The shell echoes the line it got and ends with its prompt; the parsers see only the lines in
     * between.
     */
    static String stripEcho(String reply, String line) {
        if (reply == null) {
            return null;
        }
        String[] lines = reply.replace("\r\n", "\n").split("\n");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String l = lines[i];
            if (i == 0 && l.trim().equals(line.trim())) continue;
            if (i == lines.length - 1 && PonSession.isPrompt(l)) continue;
            if (sb.length() > 0) sb.append("\r\n");
            sb.append(l);
        }
        return sb.toString();
    }

    public OnuDevice2 getDevice() {
        return device;
    }

    public void setDevice(OnuDevice2 device) {
        this.device = device;
    }
}
