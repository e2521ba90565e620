package com.ralvivan.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A serial device stand-in that takes ASCII command lines ending in CR LF and answers each with
 * the lines {@link #answer(String)} computes.
 */
public abstract class PtyLineDevice extends PtyDevice {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** Error injection: answer nothing. */
    public volatile boolean silent;

    protected PtyLineDevice() throws IOException {
        super();
    }

    /** @return the reply lines (without CR LF), or null for none */
    protected abstract String[] answer(String command);

    @Override
    protected synchronized void onReceived(byte[] data) throws IOException {
        for (byte b : data) {
            if (b == '\n') {
                String cmd = new String(pending.toByteArray(), StandardCharsets.US_ASCII).replace("\r", "").trim();
                pending.reset();
                String[] reply = silent ? null : answer(cmd);
                if (reply != null) {
                    StringBuilder s = new StringBuilder();
                    for (String line : reply) s.append(line).append("\r\n");
                    send(s.toString());
                }
            } else {
                pending.write(b);
            }
        }
    }
}
