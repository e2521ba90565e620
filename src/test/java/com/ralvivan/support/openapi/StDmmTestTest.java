/*
 * Tests StDmmTest against MultimeterStandIn on an ST-P009 platform, chosen so the UART has a baud
 * rate. setUp clears the controller, shortens DmmCommander's reply timeout to 500 ms, creates the
 * directories the driver expects under a temporary root, and links the meter at the path
 * DeviceController returns from getModelName. tearDown stops any leftover commander and clears
 * StDmmTest's static instance and iniState, so each test starts uninitialised. The tests cover
 * measuring only after dmmInit, an over-range result, the safety check and stop, re-init after
 * stop, and a meter that never answers.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.DmmCommander;
import com.ralvivan.standin.MultimeterStandIn;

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
public class StDmmTestTest {
    private MultimeterStandIn meter;
    private File port;

    @Before
    public void setUp() throws Exception {
        // A platform that gives the telephone board's UART a baud rate (ST327's driver has none).
        DeviceController.instance = null;
        ShadowSystemProperties.override("pt.label", "ST-P009");
        // A short reply timeout keeps the silent-meter test quick.
        DmmCommander.replyTimeoutMs = 500;
        meter = new MultimeterStandIn();
        FileUtil.root = Files.createTempDirectory("ports").toString();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "sys/senter_ctrl").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        // Prefixing the root keeps the port inside the temporary directory that tearDown removes
        // from use.
        port = new File(FileUtil.root + DeviceController.getInstance().getModelName());
        meter.linkAs(port);
    }

    @After
    public void tearDown() {
        // dmmStop leaves a commander that was never inited powered and open, so stop it here.
        StDmmTest dmm = StDmmTest.mStDmmTest;
        // Guards against a test that never reached getInstance or left no commander.
        if (dmm != null && dmm.dmmCommander != null) dmm.dmmCommander.stop();
        StDmmTest.mStDmmTest = null;
        // iniState is static and outlives the instance, so it is reset on its own.
        StDmmTest.iniState = false;
        meter.close();
        port.delete();
        FileUtil.root = "";
        DeviceController.instance = null;
    }

    @Test
    public void measuresWhatIsOnTheClips() throws Exception {
        StDmmTest dmm = StDmmTest.getInstance();
        assertTrue(dmm.checkDmmExist());
        // Before dmmInit a measurement returns null, even though checkDmmExist has already found
        // the meter.
        assertNull(dmm.dmmDirectCurrentTest());
        assertTrue(dmm.dmmInit());

        StDmmTest.DmmResult dc = dmm.dmmDirectCurrentTest();
        assertSame(StDmmTest.DmmResultType.dc, dc.type);
        assertSame(StDmmTest.DmmReslutState.normal, dc.state);
        // The tight 1e-9 tolerance requires the meter's reading to come back exactly, with no
        // scaling.
        assertEquals(48.2, dc.value, 1e-9);
        assertEquals("V", dc.unit);
        assertEquals(470.0, dmm.dmmCapacityTest().value, 1e-9);

        StDmmTest.DmmResult lr = dmm.dmmJLr(1000);
        assertSame(StDmmTest.DmmResultType.j1000lr, lr.type);
        assertEquals(612.0, lr.value, 1e-9);
        // With 600 as the argument the state is abnormal with info "over range", while 1000 gave a
        // normal 612.0 of type j1000lr.
        lr = dmm.dmmJLr(600);
        assertSame(StDmmTest.DmmReslutState.abnormal, lr.state);
        assertEquals("over range", lr.abnoralInfo);

        // With the meter reporting unsafe, ifSaftExit returns false. dmmStop still succeeds
        // afterwards and leaves the meter uninitialised.
        meter.safe = false;
        assertFalse(dmm.ifSaftExit());
        assertTrue(dmm.dmmStop());
        assertFalse(meter.initialised);
    }

    @Test
    public void stopEndsTheSessionUntilTheNextInit() {
        StDmmTest dmm = StDmmTest.getInstance();
        assertTrue(dmm.dmmInit());
        assertTrue(dmm.dmmStop());
        // The instance fetched after stop must need dmmInit again before it measures.
        dmm = StDmmTest.getInstance();
        assertNull(dmm.dmmDirectCurrentTest());
        assertTrue(dmm.dmmInit());
        assertEquals(48.2, dmm.dmmDirectCurrentTest().value, 1e-9);
    }

    @Test
    public void silentMeterIsNotFound() {
        // A silent meter fails both the presence check and init, each bounded by the 500 ms reply
        // timeout.
        meter.silent = true;
        StDmmTest dmm = StDmmTest.getInstance();
        assertFalse(dmm.checkDmmExist());
        assertFalse(dmm.dmmInit());
    }
}
