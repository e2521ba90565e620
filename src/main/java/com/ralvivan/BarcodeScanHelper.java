/*
 * Scans a barcode by calling the blocking scan of the shared StBarcodeScanner instance.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;

public class BarcodeScanHelper {
    public static String scanBarcode() throws InterruptedException {
        return StBarcodeScanner.getInstance().scan();
    }

}
