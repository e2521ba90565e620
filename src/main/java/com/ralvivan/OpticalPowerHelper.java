/*
 * Drives the optical power meter over a serial port. powerOn opens the port and starts a reader
 * thread that cuts the incoming bytes into frames. Command replies go to a queue that request
 * waits on, and reading frames go through PonProtocolHandler to the listener as
 * OpticalPowerReading values. startMeasure adds a poller thread that asks for a reading on every
 * interval, and powerOff stops both threads and closes the port. powerOn must come first, because
 * write throws IOException while no port is open.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The optical power meter on the PON serial port. It speaks the module frames with the PON
 * commands (BarCodeCommands.StartPonTest 0x07, RevPonValueOrder 0x08, PonStopOrder 0x09), as the
 * module's optical power test does; while measuring, a reading is requested every 200 ms and
 * handed to the listener.
 */
public class OpticalPowerHelper {
    public static final String TAG = "OpticalPowerHelper";
    public static final int BAUD_RATE = 115200;
    /** O_RDWR | O_NOCTTY */
    public static final int OPEN_FLAGS = 258;
    /**
     * Total time request waits for a matching reply, across every unrelated frame it discards.
     */
    public static long replyTimeoutMs = 1500;
    public static long pollIntervalMs = 200;

    public interface OpticalPowerListener {
        void onNewPowerReceived(OpticalPowerReading opticalPowerReading);
    }

    private static OpticalPowerHelper instance;

    /**
     * Volatile, because other threads read it without taking the lock.
     */
    private volatile boolean powerOn;
    private FileDescriptor port;
    private FileInputStream input;
    private FileOutputStream output;
    private Thread reader;
    private Thread poller;
    private volatile OpticalPowerListener listener;
    /**
     * The reader thread fills this queue and request drains it. Reading frames never enter it.
     */
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();

    public static synchronized OpticalPowerHelper getInstance() {
        if (instance == null) {
            instance = new OpticalPowerHelper();
        }
        return instance;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    /**
     * Powers the meter and opens its port.
     */
    public synchronized void powerOn() throws IOException {
        DeviceController controller = DeviceController.getInstance();
        controller.resetWithDelay(100);
        powerOn = true;
        port = SerialPort.open(controller.getFirmwareVersion(), BAUD_RATE, OPEN_FLAGS, null, null, null);
        input = new FileInputStream(port);
        output = new FileOutputStream(port);
        // Drops any replies left over from an earlier session.
        replies.clear();
        // readFrames copies port and input when it starts, so the thread is started only after
        // both are assigned.
        reader = new Thread(this::readFrames, TAG);
        reader.start();
    }

    /**
     * Puts the meter in its idle state; a meter that does not answer throws TimeoutException.
     */
    public void initialize() throws IOException, TimeoutException, InterruptedException {
        request(BarCodeCommands.PonStopOrder.build(), BarCodeCommands.PonStopOrder.cmdID);
    }

    /**
     * @throws IOException when the meter does not measure this wavelength
     */
    public void setWaveLength(WaveLengthBase waveLength) throws IOException, TimeoutException, InterruptedException {
        byte[] reply = request(BarCodeCommands.StartPonTest.build(new byte[]{1, waveLength.code}),
                BarCodeCommands.StartPonTest.cmdID);
        // Byte 9 of the reply is the meter's answer, and zero means it rejected this wavelength.
        if (reply.length <= 9 || reply[9] == 0) {
            throw new IOException("wavelength not supported: " + waveLength.nm);
        }
    }

    /**
     * Starts requesting readings.
     */
    public synchronized void startMeasure() {
        // Only one poller runs at a time, so a second call while one is running does nothing.
        if (poller != null && poller.isAlive()) {
            return;
        }
        poller = new Thread(() -> {
            byte[] ask = BarCodeCommands.RevPonValueOrder.build();
            try {
                // The loop ends when powerOff interrupts the sleep, or when a write fails after
                // the port has closed.
                while (!Thread.currentThread().isInterrupted()) {
                    write(ask);
                    Thread.sleep(pollIntervalMs);
                }
            } catch (IOException | InterruptedException e) {
                LogUtil.debug(TAG, "measure ends: " + e);
            }
        }, TAG + ".poll");
        poller.start();
    }

    public void setOnNewPowerListener(OpticalPowerListener listener) {
        this.listener = listener;
    }

    public synchronized void powerOff() {
        // write is synchronized on this same object. A poller blocked in write therefore resumes
        // only after port is null, gets an IOException and ends.
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
        if (port != null) {
            try {
                // The stop frame is best effort, and a failed write still lets the port close.
                write(BarCodeCommands.PonStopOrder.build());
            } catch (IOException ignored) {
            }
            SerialPort.close(port);
            port = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        // The controller buffer is cleared only if powerOn had run.
        if (powerOn) {
            DeviceController.getInstance().clearBuffer();
        }
        powerOn = false;
    }

    /**
     * Synchronized, so frames written by the poller and by request never interleave on the port.
     */
    private synchronized void write(byte[] frame) throws IOException {
        if (output == null || port == null) {
            throw new IOException("meter port not open");
        }
        output.write(frame);
        output.flush();
    }

    private byte[] request(byte[] frame, byte cmd) throws IOException, TimeoutException, InterruptedException {
        // Clearing the queue before writing means only replies that arrive after this frame are
        // considered.
        replies.clear();
        write(frame);
        long end = System.currentTimeMillis() + replyTimeoutMs;
        while (true) {
            long left = end - System.currentTimeMillis();
            // The deadline is shared across polls. With a 1500 ms timeout, if an unrelated frame
            // arrives at 1000 ms, the next poll waits only the remaining 500 ms.
            byte[] reply = left > 0 ? replies.poll(left, TimeUnit.MILLISECONDS) : null;
            if (reply == null) {
                throw new TimeoutException("no reply from the optical power meter");
            }
            if (reply[7] == cmd) {
                return reply;
            }
        }
    }

    private void readFrames() {
        // Local copies keep the loop on this port even after powerOff nulls the fields. The loop
        // exits on interrupt, an invalid descriptor, a null poll result, end of stream or a read
        // error.
        FileDescriptor fd = port;
        FileInputStream in = input;
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while (!Thread.currentThread().isInterrupted() && fd != null && fd.valid()) {
            FileDescriptor[] ready = SerialPort.pollReadable(100, fd);
            if (ready == null) {
                return;
            }
            if (ready.length == 0) {
                continue;
            }
            try {
                int n = in.read(buf);
                if (n <= 0) {
                    return;
                }
                pending.write(buf, 0, n);
            } catch (IOException e) {
                return;
            }
            byte[] data = pending.toByteArray();
            int start = 0;
            // A frame starts with 0xDD, carries its total length in bytes 5 and 6 and its command
            // in byte 7, and is at least 12 bytes long. Bytes before a header, or a header whose
            // length is under 12, are skipped one at a time.
            while (data.length - start >= 12) {
                if ((data[start] & 0xFF) != 0xDD) {
                    start++;
                    continue;
                }
                int len = ByteUtils.twoBytesToInt(data[start + 5], data[start + 6]);
                if (len < 12) {
                    start++;
                    continue;
                }
                // A frame that is not yet complete stays buffered until the next read. For
                // example, 3 junk bytes, a 14-byte frame and then 5 more bytes leave start at 17,
                // and those 5 bytes are kept.
                if (data.length - start < len) {
                    break;
                }
                byte[] frame = new byte[len];
                System.arraycopy(data, start, frame, 0, len);
                start += len;
                onFrame(frame);
            }
            // Only the unconsumed tail stays in pending.
            pending.reset();
            pending.write(data, start, data.length - start);
        }
    }

    private void onFrame(byte[] frame) {
        // Readings bypass the queue, so a steady stream of them cannot crowd out a pending command
        // reply.
        if (frame[7] != BarCodeCommands.RevPonValueOrder.cmdID) {
            replies.offer(frame);
            return;
        }
        protocol.onNotify(frame[7], frame.length, 0, frame);
    }

    /**
     * Reads the reading frames as the module's optical power test does and hands each reading to
     * the listener.
     */
    private final PonProtocolHandler protocol = new PonProtocolHandler(new ResultListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            // The volatile listener is read once, so it cannot change between the null check and
            // the call.
            OpticalPowerListener l = listener;
            if (l == null || !(obj instanceof PonTestOpenApi.PonValueBean)) {
                return;
            }
            PonTestOpenApi.PonValueBean value = (PonTestOpenApi.PonValueBean) obj;
            // "LOW" becomes negative infinity, which is how OpticalPowerReading reports light
            // below the meter's range. Any other value is parsed as dBm, and the wavelength is
            // parsed as whole nanometres and mapped through WaveLengthBase.fromNm.
            double dbm = "LOW".equals(value.dbmValue) ? Double.NEGATIVE_INFINITY : Double.parseDouble(value.dbmValue);
            l.onNewPowerReceived(new OpticalPowerReading(WaveLengthBase.fromNm(Integer.parseInt(value.wavelength)), dbm));
        }
    });
}
