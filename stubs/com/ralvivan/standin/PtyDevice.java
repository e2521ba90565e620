package com.ralvivan.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The far end of a serial line for device stand-ins (no serial device on this machine): a raw
 * pseudo-terminal pair made by python3's pty module, whose slave path the serial port class opens
 * as the device's port; the stand-in reads what the app writes and answers through the master,
 * relayed over the helper process's pipes. A subclass answers each received chunk from the state
 * it holds.
 */
public abstract class PtyDevice implements Runnable {
    private static final String RELAY =
            "import os,sys,tty,select\n"
                    + "m,s=os.openpty()\n"
                    + "tty.setraw(s)\n"
                    + "sys.stdout.write(os.ttyname(s)+'\\n');sys.stdout.flush()\n"
                    + "while True:\n"
                    + " r,_,_=select.select([m,0],[],[])\n"
                    + " if m in r:\n"
                    + "  os.write(1,os.read(m,4096))\n"
                    + " if 0 in r:\n"
                    + "  d=os.read(0,4096)\n"
                    + "  if not d: break\n"
                    + "  os.write(m,d)\n";

    private final Process process;
    private final InputStream fromPort;
    private final OutputStream toPort;
    public final String path;
    private final Thread thread;

    protected PtyDevice() throws IOException {
        process = new ProcessBuilder("python3", "-u", "-c", RELAY).start();
        fromPort = process.getInputStream();
        toPort = process.getOutputStream();
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = fromPort.read()) != -1 && c != '\n') b.append((char) c);
        path = b.toString();
        if (!path.startsWith("/dev/")) {
            process.destroy();
            throw new IOException("no pty: " + new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine());
        }
        thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Makes link (e.g. a port path under a test root) point at this device's port.
     */
    public void linkAs(File link) throws IOException {
        link.getParentFile().mkdirs();
        link.delete();
        Files.createSymbolicLink(link.toPath(), new File(path).toPath());
    }

    /** Handles bytes the app wrote to the port. */
    protected abstract void onReceived(byte[] data) throws IOException;

    protected synchronized void send(byte[] data) throws IOException {
        toPort.write(data);
        toPort.flush();
    }

    protected void send(String text) throws IOException {
        send(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = fromPort.read(buf)) > 0) {
                byte[] d = new byte[n];
                System.arraycopy(buf, 0, d, 0, n);
                onReceived(d);
            }
        } catch (IOException ignored) {
        }
    }

    public void close() {
        process.destroy();
    }
}
