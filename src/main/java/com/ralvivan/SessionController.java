/*
 * Reads and writes the speed module's serial port. bind releases any earlier session, opens
 * portPath at baudRate, and starts a reader thread that appends each chunk to pending. Under
 * pendingLock it then cuts frames from 0xDD through the next EE FF. A frame longer than 11 bytes
 * that passes NetUtils.verify goes to listener.onNotify, with byte [7] as the command.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The serial session with the speed module: bind opens the module's port (portPath, a setting)
 * and reads frames DD .. EE FF, handing each one with a good checksum to the listener as
 * (command [7], frame length, 0, frame).
 */
public class SessionController {
    public static final String TAG = "SessionController";
    public static String portPath = "/dev/ttyHSL1";
    public static int baudRate = 115200;

    public final IHandlerLikeNotify listener;
    public FileDescriptor fd;
    public FileOutputStream out;
    /**
     * Volatile, so stop on another thread is seen by the reader loop, which runs only while this
     * field names its own thread.
     */
    public volatile Thread reader;
    public volatile byte[] pending = new byte[0];
    private final Object pendingLock = new Object();

    public SessionController(IHandlerLikeNotify listener) {
        this.listener = listener;
    }

    /** Opens the port once the module is powered through device. */
    public synchronized void bind(DeviceController device) {
        release();
        try {
            fd = SerialPortOpener.open(portPath, baudRate, 2);
        } catch (IOException | RuntimeException e) {
            LogUtil.errorWithTraceMessage(TAG, "open " + portPath + ": " + e);
            return;
        }
        out = new FileOutputStream(fd);
        final FileInputStream in = new FileInputStream(fd);
        reader = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[512];
                try {
                    int n;
                    // An older reader ends once its current read returns, since by then reader
                    // names another thread or null.
                    while (reader == this && (n = in.read(buffer)) != -1) {
                        synchronized (pendingLock) {
                            pending = NetUtils.concatBytes(pending, Arrays.copyOf(buffer, n));
                            splitFrames();
                        }
                    }
                } catch (IOException e) {
                    LogUtil.errorWithTraceMessage(TAG, "read: " + e);
                }
            }
        };
        reader.start();
    }

    private void splitFrames() {
        while (true) {
            // Bytes before the first 0xDD are dropped; with no 0xDD at all, the whole buffer goes.
            int head = ByteUtils.indexOf(pending, new byte[]{(byte) 0xDD});
            if (head == -1) {
                pending = new byte[0];
                return;
            }
            // tail is an index within the part that starts at head. Example: pending 01 DD 10 EE
            // FF 07 gives head 1 and tail 2. That cuts DD 10 EE FF, which is too short and is
            // dropped, and leaves 07, which the next pass discards.
            int tail = ByteUtils.indexOf(Arrays.copyOfRange(pending, head, pending.length), new byte[]{(byte) 0xEE, (byte) 0xFF});
            if (tail == -1) {
                // An unfinished frame is kept from its 0xDD onward, to wait for more bytes.
                pending = Arrays.copyOfRange(pending, head, pending.length);
                return;
            }
            byte[] frame = Arrays.copyOfRange(pending, head, head + tail + 2);
            pending = Arrays.copyOfRange(pending, head + tail + 2, pending.length);
            if (frame.length > 11 && NetUtils.verify(frame)) {
                listener.onNotify(frame[7], frame.length, 0, frame);
            }
        }
    }

    public boolean send(byte[] data) {
        // Reads out once, so a release on another thread can't null it between the check and the
        // write.
        FileOutputStream o = out;
        if (o == null) {
            return false;
        }
        try {
            o.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.errorWithTraceMessage(TAG, "send: " + e);
            return false;
        }
    }

    /** Drops what has been read and not yet parsed. */
    public void clear() {
        synchronized (pendingLock) {
            pending = new byte[0];
        }
    }

    /** Stops reading; the port stays open. */
    public void stop() {
        reader = null;
    }

    /** Stops reading and closes the port. */
    public synchronized void release() {
        stop();
        if (fd != null) {
            SerialPortOpener.close(fd);
            fd = null;
            out = null;
        }
    }
}
