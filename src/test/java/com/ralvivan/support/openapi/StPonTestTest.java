/*
 * Tests the StPonTest singleton against an optical power meter linked at a port file, checking
 * that start selects a wavelength and getPower returns the reading for that wavelength. The
 * meter's inputDbm map is keyed by an integer per wavelength, and setUp seeds three of them. The
 * port name comes from the firmware version. Because StPonTest is a singleton that outlives each
 * test, tearDown stops it before closing the meter.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.OpticalPowerHelper;
import com.ralvivan.standin.PonMeterStandIn;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalServerSocket.class)
public class StPonTestTest {
    private PonMeterStandIn meter;
    private File port;

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("ro.product.name", "ST327");
        // With a 500 ms reply wait, the silent-meter case fails quickly.
        OpticalPowerHelper.replyTimeoutMs = 500;
        meter = new PonMeterStandIn();
        meter.inputDbm.put(2, -17.25);   // 1310 nm
        meter.inputDbm.put(4, -21.5);    // 1550 nm
        // -60 dBm is below the meter's range, so getPower reports negative infinity for 1490 nm.
        meter.inputDbm.put(3, -60.0);    // 1490 nm, below the meter's range
        FileUtil.root = Files.createTempDirectory("ports").toString();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        port = new File(FileUtil.root + DeviceController.getInstance().getFirmwareVersion());
        meter.linkAs(port);
    }

    @After
    public void tearDown() {
        // The singleton is stopped before the meter closes so the next test's start begins from a
        // stopped instance.
        StPonTest.getInstance().stop();
        meter.close();
        port.delete();
        FileUtil.root = "";
    }

    @Test
    public void readsThePowerAtTheChosenWavelength() throws Exception {
        StPonTest pon = StPonTest.getInstance();
        // Each start switches the same instance to a new wavelength; the reading carries its
        // wavelength, which lets the test check that the switch took effect.
        assertTrue(pon.start(StPonTest.WaveLength.WL1310nm));
        StPonTest.OpticalPower p = pon.getPower();
        assertNotNull(p);
        assertSame(StPonTest.WaveLength.WL1310nm, p.getWaveLenth());
        assertEquals(-17.25, p.getPowerByDbm(), 1e-9);

        assertTrue(pon.start(StPonTest.WaveLength.WL1550nm));
        p = pon.getPower();
        assertSame(StPonTest.WaveLength.WL1550nm, p.getWaveLenth());
        assertEquals(-21.5, p.getPowerByDbm(), 1e-9);

        assertTrue(pon.start(StPonTest.WaveLength.WL1490nm));
        assertEquals(Double.NEGATIVE_INFINITY, pon.getPower().getPowerByDbm(), 0);

        // After stop, getPower returns null instead of the last reading.
        pon.stop();
        assertNull(pon.getPower());
    }

    @Test
    public void unsupportedWavelengthOrSilentMeterFailsStart() throws Exception {
        StPonTest pon = StPonTest.getInstance();
        // Neither of these two wavelengths is accepted by start.
        assertFalse(pon.start(StPonTest.WaveLength.WL850nm));
        assertFalse(pon.start(StPonTest.WaveLength.WL14901577nm));
        // A silent meter never answers, so start returns false once the reply wait runs out and
        // leaves the optical power helper switched off.
        meter.silent = true;
        assertFalse(pon.start(StPonTest.WaveLength.WL1310nm));
        assertFalse(OpticalPowerHelper.getInstance().isPowerOn());
    }
}
