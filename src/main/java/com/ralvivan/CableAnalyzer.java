/*
 * powerOn closes whatever DeviceController has open, opens the tester's serial line and keeps it
 * only if the tester answers ID? with CABLE. start runs one TEST on a worker thread, which turns
 * reply lines into callbacks until END. powerOff interrupts that worker, closes the line and locks
 * DeviceController. The public methods are synchronized on this analyzer. The worker reads through
 * its own copy of the device reference, so powerOff can clear the field while the worker runs.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StCableCheck.ICableComm;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The copper cable tester on its serial port (SerialLineDevice lines). "ID?" answers "CABLE";
 * "TEST" makes the tester measure and send one line per finding, "PAIR n probability info" (which
 * pair, WHAT_SORT_WHICH_LOOP) or "PON probability info" (the PON-port line, WHAT_SORT_DUIXIAN_PON),
 * then "END". Each finding reaches the callback with error code 0; a tester that stops answering
 * gives error code -1.
 */
public class CableAnalyzer {
    public static final String TAG = "CableAnalyzer";
    public static final int BAUD_RATE = 115200;
    public static long replyTimeoutMs = 3000;

    private final ICableComm callback;
    private SerialLineDevice device;
    private Thread worker;

    public CableAnalyzer(ICableComm callback) {
        this.callback = callback;
    }

    public synchronized boolean powerOn() {
        // A line that is already open counts as powered without asking for the ID again.
        if (device != null) {
            return true;
        }
        DeviceController controller = DeviceController.getInstance();
        controller.closeDevice();
        try {
            device = new SerialLineDevice(controller.getVersion(), BAUD_RATE);
            if ("CABLE".equals(device.request("ID?", replyTimeoutMs))) {
                return true;
            }
        } catch (IOException | TimeoutException e) {
            LogUtil.warn(TAG, "powerOn: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Every failed path goes through powerOff, which leaves device null and DeviceController
        // locked.
        powerOff();
        return false;
    }

    public synchronized void start() {
        // Does nothing while not powered or while a measurement is still running; a finished
        // worker is replaced.
        if (device == null || (worker != null && worker.isAlive())) {
            return;
        }
        final SerialLineDevice d = device;
        worker = new Thread(() -> measure(d), TAG);
        worker.start();
    }

    private void measure(SerialLineDevice d) {
        try {
            String line = d.request("TEST", replyTimeoutMs);
            while (!"END".equals(line)) {
                // The limit of 4 keeps spaces inside the info text. For example, "PAIR 2 80 open
                // at 3m" gives probability 80 and the text "pair 2 open at 3m".
                String[] t = line.split(" ", 4);
                if (t[0].equals("PAIR") && t.length >= 3) {
                    callback.ICableCallback(0, ICableComm.WHAT_SORT_WHICH_LOOP, Integer.parseInt(t[2]),
                            "pair " + t[1] + (t.length > 3 ? " " + t[3] : ""));
                } else if (t[0].equals("PON") && t.length >= 2) {
                    callback.ICableCallback(0, ICableComm.WHAT_SORT_DUIXIAN_PON, Integer.parseInt(t[1]),
                            t.length > 2 ? line.substring(line.indexOf(' ', 4) + 1) : "");
                }
                line = d.readLine(replyTimeoutMs);
            }
        } catch (IOException | TimeoutException | RuntimeException e) {
            LogUtil.warn(TAG, "measure: " + e);
            callback.ICableCallback(-1, 0, 0, String.valueOf(e));
        } catch (InterruptedException ignored) {
        }
    }

    public synchronized void powerOff() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        DeviceController.getInstance().lock();
    }
}
