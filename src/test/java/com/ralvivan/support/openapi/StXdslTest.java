/*
 * Tests StXdsl line monitoring against a DSL modem server reached over TCP on localhost, for three
 * chip types. connect creates the modem and points ModemConnection's static host and port at it
 * before taking the StXdsl singleton. start runs StXdsl.start on another thread while advancing
 * Robolectric's clock. Readings appear asynchronously after start, so tests poll the getters until
 * they return a value or a wall-clock deadline passes. tearDown stops the singleton and closes the
 * modem, so the next connect starts from a stopped monitor.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ralvivan.DslCommands;
import com.ralvivan.DslService;
import com.ralvivan.ModemConnection;
import com.ralvivan.standin.DslModemStandIn;
import com.ralvivan.support.openapi.StXdsl.Config.ConfigType;
import com.ralvivan.support.openapi.StXdsl.ErrorStats.ErrorStatsType;
import com.ralvivan.support.openapi.StXdsl.PhyParams.PhyParamsType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralvivan.FileUtil;
import com.ralvivan.shadows.ShadowLocalServerSocket;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalServerSocket.class)
public class StXdslTest {
    private DslModemStandIn modem;

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("ro.product.name", "ST327");
        FileUtil.root = Files.createTempDirectory("sysfs").toString();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        DslService.startTimeoutMs = 5000;
    }

    @After
    public void tearDown() throws Exception {
        StXdsl.getInstance().stop();
        if (modem != null) modem.close();
        FileUtil.root = "";
    }

    /**
     * Host and port are static fields, so they must be set before start opens the connection;
     * keeping the modem in a field lets tearDown close it.
     */
    private StXdsl connect(String chip) throws Exception {
        modem = new DslModemStandIn(chip);
        ModemConnection.modemHost = "127.0.0.1";
        ModemConnection.modemPort = modem.getPort();
        return StXdsl.getInstance();
    }

    /** start() waits for the server's report, which its handler delivers on the (fake) clock. */
    private static boolean start(StXdsl xdsl) throws Exception {
        // start blocks until the report arrives, so it runs on its own thread; each round moves
        // the simulated clock 100 ms and sleeps 10 ms real time so the handler and the start
        // thread can run.
        FutureTask<Boolean> task = new FutureTask<>(xdsl::start);
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return task.get();
    }

    /**
     * Calls c every 20 ms until it returns non-null or 5 s of real time pass, and returns the last
     * value, which can still be null, so callers assert on it.
     */
    private static <T> T poll(java.util.concurrent.Callable<T> c) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        T v;
        while ((v = c.call()) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        return v;
    }

    @Test
    public void broadcomLineIsMonitored() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.BROADCOM_ADSL);
        // The seeded counters come back as the strings "7" and "2" in the error stats.
        modem.crcDown = 7;
        modem.crcUp = 2;
        assertTrue(start(xdsl));
        assertSame(StXdsl.State.Running, xdsl.getState());

        StXdsl.Config config = poll(xdsl::getConfig);
        assertNotNull(config);
        // StXdsl formats each field with its unit, and the formats differ: "12.5dB" and
        // "20480kbps" have no space, while MaxSpeedDw reads "24000 Kbps".
        assertEquals("ADSL2+", config.getData(ConfigType.ConnStandard));
        assertNotNull(config.getData(ConfigType.ActivedTimes));
        assertTrue(xdsl.isActived());

        StXdsl.PhyParams params = poll(xdsl::getPhyParams);
        assertNotNull(params);
        assertEquals("12.5dB", params.getData(PhyParamsType.SNRMarginDw));
        assertEquals("11dB", params.getData(PhyParamsType.LineAttnUp));
        assertEquals("20480kbps", params.getData(PhyParamsType.InterleavedRateDw));
        assertEquals("0kbps", params.getData(PhyParamsType.FastChannelRateDw));
        assertEquals("24000 Kbps", params.getData(PhyParamsType.MaxSpeedDw));
        assertEquals("12.3dBm", params.getData(PhyParamsType.TxPowerUp));

        StXdsl.ErrorStats errors = poll(xdsl::getErrorStats);
        assertNotNull(errors);
        assertEquals("7", errors.getData(ErrorStatsType.CrcDw));
        assertEquals("2", errors.getData(ErrorStatsType.CrcUp));

        // stop also clears the readings, so getConfig returns null afterwards.
        xdsl.stop();
        assertSame(StXdsl.State.Stoped, xdsl.getState());
        assertNull(xdsl.getConfig());
    }

    @Test
    public void broadcomVdslLineIsMonitored() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.BROADCOM_VDSL);
        modem.standard = "VDSL2";
        modem.attnUp = 8.5;
        modem.crcUp = 4;
        assertTrue(start(xdsl));
        assertSame(StXdsl.State.Running, xdsl.getState());

        // TX power is the last row the server fills
        StXdsl.PhyParams params = poll(() -> {
            StXdsl.PhyParams p = xdsl.getPhyParams();
            return p != null && p.getData(PhyParamsType.TxPowerUp) != null ? p : null;
        });
        assertNotNull(params);
        assertEquals("8.5dB", params.getData(PhyParamsType.LineAttnUp));
        assertEquals("1020kbps", params.getData(PhyParamsType.InterleavedRateUp));
        // a VDSL line shows no SNR margin
        assertEquals("-", params.getData(PhyParamsType.SNRMarginDw));

        // The lambda yields null until error stats exist, so poll returns the CrcUp text only
        // after the first stats reading.
        assertEquals("4", poll(() -> {
            StXdsl.ErrorStats e = xdsl.getErrorStats();
            return e == null ? null : e.getData(ErrorStatsType.CrcUp);
        }));

        xdsl.stop();
        assertSame(StXdsl.State.Stoped, xdsl.getState());
        assertNull(xdsl.getPhyParams());
    }

    @Test
    public void lineChangeShowsInALaterReading() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.BROADCOM_ADSL);
        assertTrue(start(xdsl));
        assertEquals("12.5dB", poll(() -> phy(xdsl, PhyParamsType.SNRMarginDw)));
        // Waits 3 s after the first reading before changing the modem, then allows up to 15 s for
        // a later reading to show 7.5 dB; the rate is then checked from a reading taken after that
        // point.
        Thread.sleep(3000);
        modem.snrDown = 7.5;
        modem.downRateKbps = 8192;
        long end = System.currentTimeMillis() + 15000;
        while (!"7.5dB".equals(phy(xdsl, PhyParamsType.SNRMarginDw)) && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals("7.5dB", phy(xdsl, PhyParamsType.SNRMarginDw));
        assertEquals("8192kbps", phy(xdsl, PhyParamsType.InterleavedRateDw));
    }

    private static String phy(StXdsl xdsl, PhyParamsType type) {
        StXdsl.PhyParams p = xdsl.getPhyParams();
        return p == null ? null : p.getData(type);
    }

    /**
     * Builds the Bundle handleOperation expects: the operation name under DslOperation.KEY, plus
     * name, VPI and VCI under their AtmVcField names.
     */
    private static Bundle pvcChange(String name, String vpi, String vci) {
        Bundle b = new Bundle();
        b.putString(DslCommands.DslOperation.KEY, DslCommands.DslOperation.ChangeModemPvc.name());
        b.putString(DslCommands.AtmVcField.Name.name(), name);
        b.putString(DslCommands.AtmVcField.Vpi.name(), vpi);
        b.putString(DslCommands.AtmVcField.Vci.name(), vci);
        return b;
    }

    /** A PVC change refused for its empty VPI must not stop the monitor: later readings still come. */
    @Test
    public void refusedPvcChangeKeepsTheAdslMonitorReading() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.BROADCOM_ADSL);
        assertTrue(start(xdsl));
        assertEquals("12.5dB", poll(() -> phy(xdsl, PhyParamsType.SNRMarginDw)));
        // The empty VPI makes handleOperation return false; the SNR change that follows must still
        // reach a later reading.
        assertFalse(DslService.getInstance().server.handleOperation(pvcChange("aal5-1", "", "35")));
        modem.snrDown = 7.5;
        long end = System.currentTimeMillis() + 15000;
        while (!"7.5dB".equals(phy(xdsl, PhyParamsType.SNRMarginDw)) && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals("7.5dB", phy(xdsl, PhyParamsType.SNRMarginDw));
    }

    @Test
    public void refusedPvcChangeKeepsTheVdslMonitorReading() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.BROADCOM_VDSL);
        assertTrue(start(xdsl));
        // The VDSL error stats start with CRC up at "0", so a later "9" can only come from a
        // reading taken after the refused change.
        assertEquals("0", poll(() -> crcUp(xdsl)));
        assertFalse(DslService.getInstance().server.handleOperation(pvcChange("aal5-1", "", "35")));
        modem.crcUp = 9;
        long end = System.currentTimeMillis() + 15000;
        while (!"9".equals(crcUp(xdsl)) && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals("9", crcUp(xdsl));
    }

    private static String crcUp(StXdsl xdsl) {
        StXdsl.ErrorStats e = xdsl.getErrorStats();
        return e == null ? null : e.getData(ErrorStatsType.CrcUp);
    }

    @Test
    public void conexantLineIsMonitored() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.CONEXANT);
        // With showtime off, the config reports OperStatus "Idle" and isActived is false.
        modem.showtime = false;
        assertTrue(start(xdsl));
        StXdsl.Config config = poll(xdsl::getConfig);
        assertNotNull(config);
        assertEquals("Idle", config.getData(ConfigType.OperStatus));
        assertFalse(xdsl.isActived());
    }

    @Test
    public void refusedLoginFailsStart() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.BROADCOM_ADSL);
        // A wrong modem password makes start fail and leaves the state Stoped.
        modem.password = "other";
        assertFalse(start(xdsl));
        assertSame(StXdsl.State.Stoped, xdsl.getState());
    }

    @Test
    public void lockFailureLeavesNoReadings() throws Exception {
        StXdsl xdsl = connect(DslModemStandIn.BROADCOM_ADSL);
        // On a lock failure start still succeeds, but no readings ever appear.
        modem.lockFailure = true;
        assertTrue(start(xdsl));
        long end = System.currentTimeMillis() + 300;
        while (modem.commandCount < 2 && System.currentTimeMillis() < end + 3000) Thread.sleep(20);
        assertNull(xdsl.getConfig());
        assertNull(xdsl.getPhyParams());
        assertFalse(xdsl.isActived());
    }
}
