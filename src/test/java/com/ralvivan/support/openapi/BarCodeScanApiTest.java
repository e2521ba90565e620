/*
 * Drives BarCodeScanApi against the module reached through a ModuleLink that uses a no-op socket
 * spy. It checks the module's barcode power flag, and checks that a code placed under the scanner
 * comes back either as a return value or through the registered callback. setUp opens the link
 * before init registers the callback, and tearDown closes the link after each test.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BarCodeScanApiTest {
    private ModuleLink link;
    /**
     * Copy-on-write lists let the callback add entries from another thread while the test thread
     * reads them through ModuleLink.eventually.
     */
    private final List<String> codes = new CopyOnWriteArrayList<>();
    private final List<Integer> powerStates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
        BarCodeScanApi.init(new BarCodeScanApi.BarCodeVarlueCallback() {
            @Override
            public void onRevBarCodePowerState(int state, boolean value) {
                powerStates.add(state);
            }

            @Override
            public void onRevBarCodeValue(String barCodeStr) {
                codes.add(barCodeStr);
            }
        });
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void moduleScannerReadsTheCodeUnderIt() throws Exception {
        assertTrue(BarCodeScanApi.startBarCodeInterior());
        assertTrue(link.module.barcodePowered);
        link.module.barcodeToScan = "6901234567892";
        // The synchronous trigger returns the scanned text directly, without going through the
        // callback.
        assertEquals("6901234567892", BarCodeScanApi.synTriggerBarCode());

        assertTrue(BarCodeScanApi.startBarCode());
        link.module.barcodeToScan = "ABC-42";
        BarCodeScanApi.triggerBarCode();
        // triggerBarCode returns nothing, so the test waits up to 3 seconds for the code to show
        // up in the callback's list.
        assertTrue(ModuleLink.eventually(() -> codes.contains("ABC-42")));

        assertTrue(BarCodeScanApi.closeBarCode());
        assertFalse(link.module.barcodePowered);
    }

    @Test
    public void silentModuleFailsPowerOn() throws Exception {
        link.module.silent = true;
        assertFalse(BarCodeScanApi.startBarCodeInterior());
        // When the module never answers, the synchronous trigger returns the empty string.
        assertEquals("", BarCodeScanApi.synTriggerBarCode());
    }
}
