/*
 * Brings up the xDSL modem and tracks whether its PhyServer runs. start powers the modem, logs in
 * once with a throwaway ModemConnection to read the chip type, and picks and starts the matching
 * server. It then waits on reportLock until a report handled on the service's own HandlerThread
 * moves status out of STARTING, or until startTimeoutMs passes. Only InitSuccess, InitError and
 * RunningError reports change status, and queryBundles reads from whichever server is current.
 * start and stop are synchronized on the service, so they never overlap.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.DslCommands.DslDataKind;
import com.ralvivan.DslCommands.DslReportKind;

import java.util.List;

/**
 * Runs the xDSL modem: powers it, logs in once to learn the chip type from the login banner,
 * starts that chip's PhyServer and follows its reports (what 0x01010101, arg1 the data kind,
 * arg2 the report kind) to keep the line monitor's state.
 */
public class DslService {
    public static final String TAG = "DslService";
    public static final int MSG_DSL = 0x01010101;

    public enum DslStatus {
        STOPPED, STARTING, RUNNING
    }

    /**
     * How long start() waits for the server's init report.
     */
    public static long startTimeoutMs = 20000;

    public static DslService instance;

    /**
     * The field is volatile, so getStatus on any thread sees changes made on the handler thread.
     */
    public volatile DslStatus status = DslStatus.STOPPED;
    public PhyServer server;
    public Handler handler;
    private final Object reportLock = new Object();

    public static synchronized DslService getInstance() {
        if (instance == null) {
            instance = new DslService();
        }
        return instance;
    }

    private DslService() {
        // Server messages are handled on this thread's looper rather than the caller's, so a start
        // blocked in wait does not stop reports from being handled.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onServerMessage(msg);
            }
        };
    }

    private void onServerMessage(Message msg) {
        // Only report messages pass; other what values or data kinds are ignored.
        if (msg.what != MSG_DSL || msg.arg1 != DslDataKind.Report.getIdentify()) {
            return;
        }
        DslReportKind kind = DslReportKind.fromIdentify(msg.arg2);
        synchronized (reportLock) {
            if (kind == DslReportKind.InitSuccess) {
                status = DslStatus.RUNNING;
            } else if (kind == DslReportKind.InitError || kind == DslReportKind.RunningError) {
                if (msg.obj instanceof Bundle) {
                    LogUtil.warn(TAG, kind + ": " + ((Bundle) msg.obj).getString(ErrorReport.KEY_REASON));
                }
                status = DslStatus.STOPPED;
            } else {
                // Other report kinds leave status alone and wake no waiter.
                return;
            }
            // Wakes the wait loop in start after status changed.
            reportLock.notifyAll();
        }
    }

    public DslStatus getStatus() {
        return status;
    }

    /**
     * @return the bundles of the kind the server holds, or null when it holds none
     */
    public List<Bundle> queryBundles(DslDataKind kind) {
        PhyServer s = server;
        if (s == null) {
            return null;
        }
        return s.getBundles(kind);
    }

    /**
     * Blocks until the modem's server reports its init result.
     *
     * @return true when the server runs
     */
    public synchronized boolean start() throws InterruptedException {
        if (status == DslStatus.RUNNING) {
            return true;
        }
        status = DslStatus.STARTING;
        DeviceController.getInstance().powerOnModem();

        ModemConnection probe = ModemConnection.create(null);
        boolean loggedIn = probe.login();
        String type = probe.getDeviceType();
        // The probe is closed whether or not login succeeded, before any server is chosen.
        probe.close();
        if (!loggedIn || type == null) {
            LogUtil.warn(TAG, "modem login failed, chip " + type);
            status = DslStatus.STOPPED;
            return false;
        }
        // Types are checked in this order: the exact Broadcom vendor string, then any type
        // starting with Broadcom_VD, then the Conexant vendor. Any other type stops the start.
        if (DslCommands.BROADCOM_VENDOR.equals(type)) {
            server = PhyModemServer.getInstance(handler, null);
        } else if (type.startsWith("Broadcom_VD")) {
            server = BroadcomPhyServer.getInstance(handler, null);
        } else if (DslCommands.CONEXANT_VENDOR.equals(type)) {
            server = DslModemServer.getInstance(handler);
        } else {
            LogUtil.warn(TAG, "no server for the modem chip " + type);
            status = DslStatus.STOPPED;
            return false;
        }
        synchronized (reportLock) {
            // The server starts while reportLock is held, so a report posted right away waits in
            // onServerMessage until wait releases the lock and is not missed.
            server.startServer();
            long end = System.currentTimeMillis() + startTimeoutMs;
            // The loop rechecks status after each wake-up and recomputes the time left, so a
            // spurious wake-up neither ends the wait early nor extends it past the deadline.
            while (status == DslStatus.STARTING) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                reportLock.wait(left);
            }
        }
        // A timeout or an error report both lead to stop, which closes the server and sets
        // STOPPED.
        if (status != DslStatus.RUNNING) {
            stop();
            return false;
        }
        return true;
    }

    public synchronized void stop() {
        PhyServer s = server;
        // The field is cleared before closing, so queryBundles no longer reaches the old server.
        server = null;
        if (s != null) {
            s.closeServer();
        }
        status = DslStatus.STOPPED;
        DeviceController.getInstance().flush();
    }
}
