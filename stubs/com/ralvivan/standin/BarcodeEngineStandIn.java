package com.ralvivan.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the handheld's built-in scan engine (no engine on this machine), on a pty. It
 * watches its power and trigger lines (files holding "on" or "off", as the platform's sysfs
 * nodes) and, each time the trigger goes on while it is powered, sends the code in front of it
 * followed by CR LF. With no code in front it sends nothing.
 */
public class BarcodeEngineStandIn extends PtyDevice {
    /** The code in front of the engine, or null for none. */
    public volatile String code;
    private final File power;
    private final File trigger;
    private volatile boolean closed;

    public BarcodeEngineStandIn(File power, File trigger) throws IOException {
        super();
        this.power = power;
        this.trigger = trigger;
        Thread lines = new Thread(this::watchLines, "BarcodeEngineLines");
        lines.setDaemon(true);
        lines.start();
    }

    private static boolean isOn(File line) {
        try {
            return "on".equals(new String(Files.readAllBytes(line.toPath()), StandardCharsets.US_ASCII).trim());
        } catch (IOException e) {
            return false;
        }
    }

    private void watchLines() {
        boolean scanning = false;
        while (!closed) {
            boolean now = isOn(power) && isOn(trigger);
            String c = code;
            if (now && !scanning && c != null) {
                try {
                    send(c + "\r\n");
                } catch (IOException e) {
                    return;
                }
            }
            scanning = now;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The engine takes no commands on its line. */
    @Override
    protected void onReceived(byte[] data) {
    }

    @Override
    public void close() {
        closed = true;
        super.close();
    }
}
