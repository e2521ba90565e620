package com.ralvivan;

/**
 * Usage record of the handheld's devices over the process's life.
 */
public final class DeviceSession {
    private static final DeviceSession instance = new DeviceSession();

    /** When ONU usage gathering started, 0 while not gathering. */
    public long onuGatherStart;
    /** Milliseconds the ONU has been in use. */
    public long onuUsageMillis;

    public static DeviceSession getInstance() {
        return instance;
    }

    /** How many device tests have started (the optical power meter reports each start). */
    public int startedTests;

    public synchronized void notifyStarted() {
        startedTests++;
    }

    /** How many barcodes the built-in scanner has read. */
    public int scannedBarcodes;

    public synchronized void onBarcodeScanned() {
        scannedBarcodes++;
    }

    public synchronized void startGather() {
        if (onuGatherStart == 0) {
            onuGatherStart = System.currentTimeMillis();
        }
    }

    public synchronized void stopGather() {
        if (onuGatherStart != 0) {
            onuUsageMillis += System.currentTimeMillis() - onuGatherStart;
            onuGatherStart = 0;
        }
    }
}
