package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The built-in scan engine of one model, behind the ScannerModelDefault API. Its power, trigger
 * and UART come from the platform's scanner handle (DeviceController.getScanner()); what it
 * decodes arrives on the UART as the barcode's bytes, and a read ends when the line stays quiet
 * for frameGapMs.
 */
public abstract class BarcodeScannerImpl extends StBarcodeScanner.ScannerModelDefault {
    public static final String TAG = "BarcodeScannerImpl";
    /** O_RDWR | O_NOCTTY */
    public static final int OPEN_FLAGS = 258;

    /** Time the engine needs after power-on before it takes a trigger. */
    public final int powerUpMs;
    /** Longest single wait of the reader for the first byte of a read. */
    public final int readTimeoutMs;
    /** Quiet time on the line that ends one read. */
    public final int frameGapMs;

    private volatile BsmUnknownOnNewBarcodeScannedListener listener;
    private DeviceController.BarcodeScanner handle;
    private FileDescriptor port;

    public BarcodeScannerImpl(int powerUpMs, int readTimeoutMs, int frameGapMs) {
        this.powerUpMs = powerUpMs;
        this.readTimeoutMs = readTimeoutMs;
        this.frameGapMs = frameGapMs;
    }

    public StBarcodeScanner.BarcodeScannerModel getModel() {
        return StBarcodeScanner.BarcodeScannerModel.ScannerModelDefault;
    }

    /**
     * This worker, which is the module API, when it is of the asked type.
     */
    public <T> T getModuleApi(Class<T> api) {
        if (!api.isInstance(this))
            throw new IllegalArgumentException();
        return api.cast(this);
    }

    /**
     * Pulls the trigger once.
     */
    public void trigger() {
        handle.startScan();
    }

    @Override
    public void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the scanner's power function, powers the engine, waits powerUpMs and opens its port.
     */
    @Override
    public synchronized boolean init() throws InterruptedException {
        if (port != null)
            return true;
        final DeviceController.BarcodeScanner h = DeviceController.getInstance().getScanner();
        h.obtain();
        if (!h.isLocked())
            return false;
        h.powerOn();
        try {
            Thread.sleep(powerUpMs);
            port = SerialPort.open(h.getSerialPortPath(), h.getBaudRate(), OPEN_FLAGS, null, null, null);
        } catch (IOException e) {
            LogUtil.warn(TAG, "init: " + e);
            h.powerOff();
            h.release();
            return false;
        } catch (InterruptedException e) {
            h.powerOff();
            h.release();
            throw e;
        }
        handle = h;
        final FileDescriptor fd = port;
        Thread reader = new Thread(TAG) {
            @Override
            public void run() {
                read(fd);
            }
        };
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /**
     * Hands each read to the listener until the port is closed.
     */
    private void read(FileDescriptor fd) {
        FileInputStream in = new FileInputStream(fd);
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        try {
            while (true) {
                FileDescriptor[] ready = SerialPort.pollReadable(code.size() == 0 ? readTimeoutMs : frameGapMs, fd);
                if (ready == null)
                    return;
                if (ready.length > 0) {
                    int n = in.read(buf);
                    if (n < 0)
                        return;
                    code.write(buf, 0, n);
                } else if (code.size() > 0) {
                    BsmUnknownOnNewBarcodeScannedListener l = listener;
                    if (l != null)
                        l.onNewBarcodeScanned(newInstanceOfBsmUnknownBarcode(code.toByteArray()));
                    code.reset();
                }
            }
        } catch (IOException e) {
            LogUtil.warn(TAG, "read: " + e);
        }
    }

    @Override
    public synchronized boolean isInited() {
        return port != null;
    }

    @Override
    public synchronized boolean stopScan() {
        if (handle == null)
            return false;
        handle.stopScan();
        return true;
    }

    @Override
    public synchronized boolean trigScan() {
        if (handle == null)
            return false;
        trigger();
        return true;
    }

    @Override
    public synchronized void uninit() {
        if (port == null)
            return;
        SerialPort.close(port);
        port = null;
        handle.powerOff();
        handle.release();
        handle = null;
    }
}
