/*
 * Tests StCableCheck against CableTesterStandIn, linked at the port path DeviceController gives
 * for an ST327 under a temporary root. setUp lowers CableAnalyzer's reply timeout to 500 ms, and
 * tearDown powers the check off before closing the tester. The callback joins error code, what,
 * probability and info with spaces, and awaitResults polls for up to three seconds. One test
 * checks the pair and line reports with pair 3 open at 7.5 m. The other checks a failed power-on
 * and a -1 report when the tester goes silent mid-test.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.CableAnalyzer;
import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.standin.CableTesterStandIn;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalServerSocket.class)
public class StCableCheckTest {
    private CableTesterStandIn tester;
    private File port;
    /**
     * CopyOnWriteArrayList because reports are added while awaitResults reads the size.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final StCableCheck.ICableComm callback = (errorCode, what, probability, info) ->
            results.add(errorCode + " " + what + " " + probability + " " + info);

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("ro.product.name", "ST327");
        // A short reply timeout lets the silent-tester cases fail fast.
        CableAnalyzer.replyTimeoutMs = 500;
        tester = new CableTesterStandIn();
        FileUtil.root = Files.createTempDirectory("ports").toString();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        port = new File(FileUtil.root + DeviceController.getInstance().getVersion());
        tester.linkAs(port);
    }

    @After
    public void tearDown() {
        // Powered off before the tester closes, so no check is still talking to a closed port.
        StCableCheck.getInstance().CableCheckPowerOff();
        tester.close();
        port.delete();
        FileUtil.root = "";
    }

    /**
     * Returns after n results or three seconds without failing. A short list then surfaces as an
     * IndexOutOfBoundsException on get.
     */
    private void awaitResults(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (results.size() < n && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    @Test
    public void reportsEachPairAndThePonLine() throws Exception {
        tester.faultPair = 3;
        tester.faultMeters = 7.5;
        StCableCheck check = StCableCheck.getInstance();
        assertTrue(check.CableCheckPowerOn(callback));
        check.CableCheckStart();
        awaitResults(5);
        // Index 0 is pair 1 and index 2 is pair 3, the faulted one. Index 4 carries what code 171
        // for the line, not 172.
        assertEquals("0 172 99 pair 1 ok 30.0 m", results.get(0));
        assertEquals("0 172 95 pair 3 open at 7.5 m", results.get(2));
        assertEquals("0 171 90 line fault", results.get(4));
    }

    @Test
    public void silentTesterFailsPowerOnAndStopMidTestIsReported() throws Exception {
        StCableCheck check = StCableCheck.getInstance();
        tester.silent = true;
        // Power-on fails when the tester is silent. Power off is still called, so the next
        // power-on starts from a stopped state.
        assertFalse(check.CableCheckPowerOn(callback));
        check.CableCheckPowerOff();

        tester.silent = false;
        assertTrue(check.CableCheckPowerOn(callback));
        tester.silent = true;
        // The tester goes silent after a good power-on, so the start gets no reply within 500 ms
        // and the first report's error code is -1.
        check.CableCheckStart();
        awaitResults(1);
        assertTrue(results.get(0).startsWith("-1 "));
    }
}
