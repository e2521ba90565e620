package com.ralvivan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Line-based session on the modem's Telnet command line: wraps a TelnetConnector with a time-out
 * per command; replies come back as lines without the echoed command and the closing prompt.
 * The address and port default to DslCommands' values and are settings.
 */
public class ModemConnection {
    public static String modemHost = DslCommands.DEFAULT_GATEWAY_IP;
    public static int modemPort = DslCommands.DEFAULT_PORT;

    public final String vendor;
    public TelnetConnector connector;

    public ModemConnection(String vendor) {
        this.vendor = vendor;
    }

    public static ModemConnection create(String vendor) {
        return new ModemConnection(vendor);
    }

    public static ModemConnection open(String vendor) {
        return new ModemConnection(vendor);
    }

    public boolean login() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        close();
        connector = new TelnetConnector(modemHost, String.valueOf(modemPort),
                DslCommands.DEFAULT_USERNAME, DslCommands.DEFAULT_PASSWORD);
        // reads, and so their time-outs, happen only inside a command, not in the idle gaps
        connector.telnetClient.setReaderThread(false);
        return connector.login();
    }

    /**
     * The chip type the login banner told, or null.
     */
    public String getDeviceType() {
        return connector == null ? null : connector.getDeviceType();
    }

    public void close() {
        if (connector != null && connector.isConnected()) {
            connector.disconnect();
        }
    }

    public void reset() {
        close();
    }

    public List<String> execute(String command, int timeoutMs) throws IOException, InterruptedException {
        return sendCommand(command, timeoutMs);
    }

    /**
     * @return the reply lines, or null when no prompt came back in time
     * @throws IOException when the session is not connected
     */
    public synchronized List<String> sendCommand(String command, int timeoutMs) throws IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (connector == null || !connector.isConnected()) {
            throw new IOException("modem session not connected");
        }
        connector.telnetClient.setSoTimeout(timeoutMs);
        String reply = connector.sendCommand(command);
        if (reply == null) {
            if (!connector.isAvailable()) {
                throw new IOException("modem session closed");
            }
            return null;
        }
        List<String> lines = new ArrayList<String>();
        for (String line : reply.split("\r?\n")) {
            if (lines.isEmpty() && line.trim().equals(command)) {
                continue;
            }
            lines.add(line);
        }
        // the last line holds the prompt
        String prompt = connector.loginPrompt;
        if (!lines.isEmpty() && prompt != null && lines.get(lines.size() - 1).trim().endsWith(prompt)) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }
}
