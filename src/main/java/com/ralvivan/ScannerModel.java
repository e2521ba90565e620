/*
 * Lists the supported barcode scanner models. Each one binds a BarcodeScannerImpl, built with
 * three model-specific integers, to a Callable. getScannerWorker calls that Callable once and
 * caches the result.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StBarcodeScanner;

import java.util.concurrent.Callable;

public enum ScannerModel {
    /**
     * Each instance is built eagerly when the enum class initializes; the Callable only returns
     * it.
     */
    CompatibleTrigPin(new BarcodeScannerImpl(400, 3000, 75) {}),
    /**
     * Test overrides getModel to return null.
     */
    Test(new BarcodeScannerImpl(100, 3000, 75) {
        @Override
        public StBarcodeScanner.BarcodeScannerModel getModel() {
            return null;
        }
    }),
    MotorolaSE655(new BarcodeScannerImpl(0, 3000, 85) {}),
    MotorolaSE955(new BarcodeScannerImpl(7, 3000, 2) {}),
    ZebraEm1350(new BarcodeScannerImpl(110, 3000, 2) {}),
    HoneywellN4313(new BarcodeScannerImpl(285, 3000, 3) {}),
    HoneywellN3680(new BarcodeScannerImpl(3, 3000, 5) {}),
    /**
     * NewLand models sleep 5 ms after the base trigger before returning.
     */
    NewLandEm3096(new BarcodeScannerImpl(3, 3000, 3) {
        @Override
        public void trigger() {
            super.trigger();
            SystemClock.sleep(5L);
        }
    }),
    NewLandEm3070(new BarcodeScannerImpl(400, 3000, 75) {
        @Override
        public void trigger() {
            super.trigger();
            SystemClock.sleep(5L);
        }
    }),
    MindeoUe966(new BarcodeScannerImpl(400, 3000, 75) {}),
    ;

    /**
     * Wraps the ready-made instance in a Callable and delegates to the private constructor.
     */
    ScannerModel(final BarcodeScannerImpl worker) {
        this(new Callable<BarcodeScannerImpl>() {
            @Override
            public BarcodeScannerImpl call() {
                return worker;
            }
        });
    }

    public BarcodeScannerImpl getScannerWorker() {
        // The first call stores the Callable's result; later calls return the stored object. A
        // failing Callable has its stack trace printed and becomes an IllegalStateException with
        // no message or cause.
        if (scannerWorker == null) {
            try {
                scannerWorker = barcodeScannerModuleWorkerGetter.call();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
        }
        return scannerWorker;
    }

    public final Callable<BarcodeScannerImpl> barcodeScannerModuleWorkerGetter;
    /**
     * Belongs to the enum constant, so every user of one model shares the same worker.
     */
    public BarcodeScannerImpl scannerWorker;

    private ScannerModel(Callable<BarcodeScannerImpl> barcodeScannerModuleWorkerGetter) {
        this.barcodeScannerModuleWorkerGetter = barcodeScannerModuleWorkerGetter;
    }

}
