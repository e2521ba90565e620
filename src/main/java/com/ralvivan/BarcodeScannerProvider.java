/*
 * Lazily builds one shared provider that picks a ScannerModel and keeps the scanner worker that
 * model supplies. getInstance takes the model from the caller's enum or, when that is null, from
 * the device's configured trigger type, then calls the constructor, which reads the worker once;
 * getScanner hands that worker out. All callers share the static instance, and the first
 * successful getInstance call fixes it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;

public final class BarcodeScannerProvider {
    public static final String SCANNER_TAG = "Scanner";
    /**
     * Stays null until a getInstance call succeeds; a call that throws leaves it null, so the next
     * call tries again.
     */
    public static BarcodeScannerProvider instance = null;

    public final BarcodeScannerImpl scanner;

    /**
     * Rejects a null model with IllegalArgumentException before using it; the worker is read once
     * here and never replaced.
     */
    public BarcodeScannerProvider(ScannerModel model)
            throws NullPointerException {
        super();

        if (model == null) {
            throw new IllegalArgumentException();
        }

        this.scanner = model.getScannerWorker();
    }

    public static synchronized BarcodeScannerProvider getInstance(StBarcodeScanner.BarcodeScannerModel model) {

        // Once set, the instance is returned unchanged, so the model argument of any later call is
        // ignored.
        if (instance != null) {
            return instance;
        }

        // Only ScannerModelDefault is accepted from the caller and maps to CompatibleTrigPin; a
        // null model falls back to the trigger type in the device's scanner settings, each known
        // type mapping to its ScannerModel and any other throwing IllegalStateException.
        if (model != null) {
            switch (model) {
                case ScannerModelDefault:
                    instance = new BarcodeScannerProvider(ScannerModel.CompatibleTrigPin);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } else {
            switch (DeviceController.getInstance().getScanner().getSettings().getTriggerType()) {
                case TriggerByPin:
                    instance = new BarcodeScannerProvider(ScannerModel.CompatibleTrigPin);
                    break;
                case MotorolaSE655:
                    instance = new BarcodeScannerProvider(ScannerModel.MotorolaSE655);
                    break;
                case MotorolaSE955:
                    instance = new BarcodeScannerProvider(ScannerModel.MotorolaSE955);
                    break;
                case HoneywellN3680:
                    instance = new BarcodeScannerProvider(ScannerModel.HoneywellN3680);
                    break;
                case HoneywellN4313:
                    instance = new BarcodeScannerProvider(ScannerModel.HoneywellN4313);
                    break;
                case NewLandEm3070:
                    instance = new BarcodeScannerProvider(ScannerModel.NewLandEm3070);
                    break;
                case NewLandEm3096:
                    instance = new BarcodeScannerProvider(ScannerModel.NewLandEm3096);
                    break;
                case MindeouE966:
                    instance = new BarcodeScannerProvider(ScannerModel.MindeoUe966);
                    break;
                case ZebraEm1350:
                    instance = new BarcodeScannerProvider(ScannerModel.ZebraEm1350);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        return instance;
    }

    public synchronized BarcodeScannerImpl getScanner() {
        return scanner;
    }

}
