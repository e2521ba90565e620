package com.ralvivan;

import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;

/**
 * A line-oriented command session with a test board on a serial port: commands and replies are
 * ASCII lines ending in CR LF. The code shows no frame format for the cable tester and the
 * multimeter, so both speak this one.
 */
public class SerialLineDevice {
    /** O_RDWR | O_NOCTTY */
    public static final int OPEN_FLAGS = 258;

    private final FileDescriptor fd;
    private final FileInputStream in;
    private final FileOutputStream out;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public SerialLineDevice(String path, int baudRate) throws IOException {
        fd = SerialPort.open(path, baudRate, OPEN_FLAGS, null, null, null);
        in = new FileInputStream(fd);
        out = new FileOutputStream(fd);
    }

    public synchronized void send(String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * @return the next line, without CR LF
     * @throws TimeoutException when no whole line arrives in timeoutMs
     */
    public synchronized String readLine(long timeoutMs) throws IOException, TimeoutException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            byte[] b = pending.toByteArray();
            for (int i = 0; i < b.length; i++) {
                if (b[i] == '\n') {
                    String line = new String(b, 0, i, StandardCharsets.US_ASCII).replace("\r", "");
                    pending.reset();
                    pending.write(b, i + 1, b.length - i - 1);
                    return line;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException("no reply");
            }
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            FileDescriptor[] ready = SerialPort.pollReadable((int) Math.min(left, 100), fd);
            if (ready == null) {
                throw new IOException("port closed");
            }
            if (ready.length > 0) {
                byte[] buf = new byte[256];
                int n = in.read(buf);
                if (n < 0) {
                    throw new IOException("port closed");
                }
                pending.write(buf, 0, n);
            }
        }
    }

    /** Sends a command and returns its reply line. */
    public String request(String line, long timeoutMs) throws IOException, TimeoutException, InterruptedException {
        synchronized (this) {
            pending.reset();
            send(line);
            return readLine(timeoutMs);
        }
    }

    public void close() {
        SerialPort.close(fd);
    }
}
