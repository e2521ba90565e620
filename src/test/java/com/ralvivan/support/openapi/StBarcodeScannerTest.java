/*
 * Tests StBarcodeScanner on a device whose product name reads ST327, with all device files under a
 * temporary FileUtil.root. setUp clears DeviceController.instance, creates the power-check marker
 * file and the engine's power_status and start_scan files, and links BarcodeEngineStandIn at the
 * serial port path the controller reports. tearDown uninits the scanner and nulls its singleton
 * and the provider instance, so the next test rebuilds them under its own root. The tests check
 * that a one-shot scan returns the code in front, or null, and leaves the engine off, and that a
 * listener gets codes after init and trigScan.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.BarcodeScannerProvider;
import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.standin.BarcodeEngineStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralvivan.shadows.ShadowLocalServerSocket;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalServerSocket.class)
public class StBarcodeScannerTest {
    private BarcodeEngineStandIn engine;
    private File port;
    private File power;

    @Before
    public void setUp() throws Exception {
        // Cleared before the property override, so the getInstance call below builds a controller
        // for ST327.
        DeviceController.instance = null;
        ShadowSystemProperties.override("ro.product.name", "ST327");
        // Every device path in these tests is built under this temporary root, and tearDown resets
        // it to empty.
        FileUtil.root = Files.createTempDirectory("scanner").toString();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        // ST327's engine lines.
        File lines = new File(FileUtil.root, "sys/devices/soc.0/scan_se955.69");
        lines.mkdirs();
        power = new File(lines, "power_status");
        engine = new BarcodeEngineStandIn(power, new File(lines, "start_scan"));
        // The scanner's port path is prefixed with the root, which puts the link inside the
        // temporary directory.
        port = new File(FileUtil.root + DeviceController.getInstance().getScanner().getSerialPortPath());
        engine.linkAs(port);
    }

    @After
    public void tearDown() {
        // The singletons are cleared as well as uninited, because otherwise the next test would
        // reuse objects bound to this test's root.
        StBarcodeScanner.getInstance().uninit();
        StBarcodeScanner.mSingleton = null;
        BarcodeScannerProvider.instance = null;
        engine.close();
        port.delete();
        FileUtil.root = "";
        DeviceController.instance = null;
    }

    @Test
    public void scanAndListenerGetTheCodeInFront() throws Exception {
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        engine.code = "6901234567892";
        assertEquals("6901234567892", scanner.scan());
        // A one-shot scan leaves the scanner not inited, so the init below starts its own session.
        assertFalse(scanner.isInited());

        BlockingQueue<String> codes = new LinkedBlockingQueue<>();
        assertTrue(scanner.init());
        scanner.setOnBarcodeScannedLisener(new StBarcodeScanner.ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {
            @Override
            public void onNewBarcodeScanned(StBarcodeScanner.ScannerModelDefault.BsmUnknownBarcode barcode) {
                // The raw barcode bytes go through StBarcodeScanner.pure before they are compared
                // with the engine's code.
                codes.add(StBarcodeScanner.pure(barcode.getBarcodeBytes()));
            }
        });
        engine.code = "LOT-42";
        scanner.trigScan();
        assertEquals("LOT-42", codes.poll(5, TimeUnit.SECONDS));
        scanner.stopScan();
        scanner.uninit();
        // After uninit the power_status file must hold "off".
        assertEquals("off", FileUtil.readFile(power.getPath()));
    }

    @Test
    public void scanWithNothingInFrontTimesOutAndPowersOff() throws Exception {
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        // With no code set on the engine the scan returns null, and afterwards the scanner is
        // still not inited and the power line is off.
        assertNull(scanner.scan());
        assertFalse(scanner.isInited());
        assertEquals("off", FileUtil.readFile(power.getPath()));
    }
}
