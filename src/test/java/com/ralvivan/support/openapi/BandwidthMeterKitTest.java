/*
 * Tests the HTTP bandwidth meter against a JDK HttpServer on loopback whose four paths serve a
 * small file, an endless stream, no answer at all and a 404. One listener feeds two queues,
 * payloads first and then {what, arg1, arg2} events, and await() pops one of each so the two stay
 * paired. Some tests call BandwidthMeterKit.START and STOP directly; others go through
 * startOnDhcp, where NetworkController obtains a DHCP lease from NetDaemonStandIn and then starts
 * the meter itself. tearDown stops any running meter, releases the blocked handler and clears the
 * static state the DHCP path sets.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.ApInfo;
import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.NetworkController;
import com.ralvivan.SpeedTestThread;
import com.ralvivan.shadows.ShadowLocalServerSocket;
import com.ralvivan.shadows.ShadowShellExecutor;
import com.ralvivan.standin.NetDaemonStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The HTTP bandwidth meter against the JDK's HTTP server on loopback: directly, and through
 * NetworkController, which first gets the card a DHCP lease from the network daemon
 * (NetDaemonStandIn, as on an ST327V5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalServerSocket.class, ShadowLocalServerSocket.ShadowLocalSocket.class,
        ShadowShellExecutor.class}, instrumentedPackages = "com.ralvivan.ShellExecutor")
public class BandwidthMeterKitTest {

    // 64 × 1024 = 65536 bytes, the body length of /small.
    private static final int FILE_SIZE = 64 * 1024;

    private HttpServer server;
    private String base;
    private NetDaemonStandIn daemon;
    // Holds the /silent handler until tearDown counts it down.
    private final CountDownLatch release = new CountDownLatch(1);
    private final BlockingQueue<int[]> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> payloads = new LinkedBlockingQueue<>();
    // The payload is queued before the event, so a poll that returns an event always finds its
    // payload already queued; null payloads become "".
    private final IHandlerLikeNotify listener = (what, arg1, arg2, obj) -> {
        payloads.add(obj == null ? "" : obj);
        events.add(new int[]{what, arg1, arg2});
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/small", ex -> {
            // The declared length equals the body written, so each download ends after 65536
            // bytes.
            ex.sendResponseHeaders(200, FILE_SIZE);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[FILE_SIZE]);
            }
        });
        server.createContext("/endless", ex -> {
            // Declares 1 << 30 = 1073741824 bytes but writes 16 KiB chunks every 5 ms until a
            // write fails because the client has gone.
            ex.sendResponseHeaders(200, 1L << 30);
            try (OutputStream out = ex.getResponseBody()) {
                byte[] chunk = new byte[16 * 1024];
                while (true) {
                    out.write(chunk);
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (Exception ignored) {
                // client gone
            }
        });
        server.createContext("/silent", ex -> {
            try {
                // Sends no headers or body until release is counted down, so a client waits until
                // its read timeout.
                release.await();
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        server.createContext("/missing", ex -> {
            // Length -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        // A cached pool keeps the blocked /silent handler from stopping other requests from being
        // served.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sets the run time used by every test unless changed;
        // endlessDownloadReportsThenEndsWhenTimeIsUp uses 1.
        BandwidthMeterKit.SET_TIMEOUT(10);
    }

    @After
    public void tearDown() throws Exception {
        if (BandwidthMeterKit.meter != null) {
            // Uses a no-op listener so the stop's own events do not enter the queues, then waits
            // up to 2 s for the meter thread to finish.
            BandwidthMeterKit.STOP((w, a, b, o) -> { });
            BandwidthMeterKit.meter.join(2000);
        }
        NetworkController.stopped = true;
        // Restores the read timeout that networkControllerReportsAServerThatNeverAnswers lowers to
        // 500 ms.
        SpeedTestThread.readTimeout = 10000;
        release.countDown();
        server.stop(0);
        if (daemon != null) {
            daemon.stop();
            ShadowShellExecutor.shell = null;
            DeviceController.instance = null;
            FileUtil.root = "";
        }
    }

    /** Starts NetworkController on DHCP (ApInfo: channel = test seconds, password = URL) with the card up. */
    private void startOnDhcp(String url) throws Exception {
        FileUtil.root = Files.createTempDirectory("netd").toString();
        DeviceController.instance = null;
        ShadowSystemProperties.override("pt.label", "ST-P009");
        ShadowSystemProperties.override("ro.software.version", "L4501903.03.00.CN");
        // The daemon is given two address prefixes, and the shell shadow routes commands to it.
        daemon = NetDaemonStandIn.start("192.168.10.", "100.64.0.");
        ShadowShellExecutor.shell = daemon::shell;
        StNetMnger.enableNcard();
        ApInfo ap = new ApInfo();
        ap.setEnabled(false);
        ap.setChannel(6);
        ap.setPassword(url);
        assertTrue(NetworkController.startWithListener(ap, listener));
        // Up to 30 s for the lease; the first event must carry what 163 and arg1 0, and its
        // payload is discarded.
        int[] lease = events.poll(30, TimeUnit.SECONDS);
        payloads.poll();
        assertNotNull("no DHCP result", lease);
        assertEquals(163, lease[0]);
        assertEquals(0, lease[1]);
    }

    /** Waits for the next event with the given arg1 and returns {what, arg1, arg2} and its payload. */
    private Object[] await(int arg1) throws InterruptedException {
        // Events with any other arg1 are dropped along with their payloads; 5 s without an event
        // fails the test.
        while (true) {
            int[] e = events.poll(5, TimeUnit.SECONDS);
            Object p = payloads.poll();
            assertNotNull("no event with arg1=" + arg1, e);
            if (e[1] == arg1) {
                return new Object[]{e, p};
            }
        }
    }

    @Test
    public void downloadOfASmallFileEndsWithTheBytesOfEveryWorkerCounted() throws Exception {
        BandwidthMeterKit.START(listener, base + "/small");

        Object[] end = await(BandwidthMeterKit.ARG1_END);
        int[] e = (int[]) end[0];
        assertEquals(BandwidthMeterKit.WHAT, e[0]);
        assertEquals(BandwidthMeterKit.ARG2_END_BY_FILE_TOO_SMALL, e[2]);
        // Each of the threadCount workers downloads all 65536 bytes, and the assertion ties that
        // product to getTotalLength() plus one.
        assertEquals((long) FILE_SIZE * SpeedTestThread.threadCount, SpeedTestThread.getTotalLength() + 1);
        BandwidthMeterKit result = (BandwidthMeterKit) end[1];
        assertTrue(result.getAverage() > 0);
        assertTrue(result.getMaximum() >= result.getCurrent());
        // A run that ends with the file too small gives "N/A" as its evaluation string.
        assertEquals("N/A", result.getEvaString());
    }

    @Test
    public void endlessDownloadReportsThenEndsWhenTimeIsUp() throws Exception {
        // A one-second limit makes the endless download end with ARG2_END_WITH_TIME_UP instead of
        // running the default 10 s.
        BandwidthMeterKit.SET_TIMEOUT(1);
        BandwidthMeterKit.START(listener, base + "/endless");

        int[] report = (int[]) await(BandwidthMeterKit.ARG1_WORKING)[0];
        assertEquals(BandwidthMeterKit.ARG2_WORKING_BUILD, report[2]);
        Object[] end = await(BandwidthMeterKit.ARG1_END);
        assertEquals(BandwidthMeterKit.ARG2_END_WITH_TIME_UP, ((int[]) end[0])[2]);
        assertTrue(((BandwidthMeterKit) end[1]).getAverage() > 0);
    }

    @Test
    public void stopEndsARunningTestByForceAndASecondStartIsRefused() throws Exception {
        BandwidthMeterKit.START(listener, base + "/endless");
        // The first working event is the build step, so the second one is expected to report stage
        // 1.
        await(BandwidthMeterKit.ARG1_WORKING);
        int[] stage = (int[]) await(BandwidthMeterKit.ARG1_WORKING)[0];
        assertEquals(BandwidthMeterKit.ARG2_WORKING_STAGE_1, stage[2]);
        // A START while a run is active yields ARG1_ERROR with ARG2_ERROR_ALREADY_WORKING and
        // leaves the first run going.
        BandwidthMeterKit.START(listener, base + "/endless");
        assertEquals(BandwidthMeterKit.ARG2_ERROR_ALREADY_WORKING, ((int[]) await(BandwidthMeterKit.ARG1_ERROR)[0])[2]);

        BandwidthMeterKit.STOP(listener);
        assertEquals(BandwidthMeterKit.ARG2_END_BY_FORCE, ((int[]) await(BandwidthMeterKit.ARG1_END)[0])[2]);
        // After the forced end nothing is running, so a second STOP reports
        // ARG2_ERROR_NOT_STARTED.
        BandwidthMeterKit.STOP(listener);
        assertEquals(BandwidthMeterKit.ARG2_ERROR_NOT_STARTED, ((int[]) await(BandwidthMeterKit.ARG1_ERROR)[0])[2]);
    }

    @Test
    public void badResponseCodeIsReportedAsAnError() throws Exception {
        BandwidthMeterKit.START(listener, base + "/missing");

        Object[] err = await(BandwidthMeterKit.ARG1_ERROR);
        assertEquals(BandwidthMeterKit.ARG2_ERROR_BAD_RESPONSE_CODE, ((int[]) err[0])[2]);
        // The error payload is the HTTP status as a string.
        assertEquals("404", err[1]);
    }

    @Test
    public void networkControllerMeasuresTheDownloadOnceTheCardHasALease() throws Exception {
        startOnDhcp(base + "/small");
        int[] end = (int[]) await(BandwidthMeterKit.ARG1_END)[0];
        assertEquals(BandwidthMeterKit.WHAT, end[0]);
        assertEquals(BandwidthMeterKit.ARG2_END_BY_FILE_TOO_SMALL, end[2]);
    }

    @Test
    public void networkControllerStartedAgainRightAfterAStopStartsTheMeterOnce() throws Exception {
        startOnDhcp(base + "/endless");
        NetworkController.stop();
        await(BandwidthMeterKit.ARG1_ERROR); // nothing was measuring yet
        ApInfo ap = NetworkController.getConfig();
        assertTrue(NetworkController.startWithListener(ap, listener));
        // The restart's lease event has arg1 0 and what 163.
        assertEquals(163, ((int[]) await(0)[0])[0]);

        assertEquals(BandwidthMeterKit.ARG2_WORKING_BUILD, ((int[]) await(BandwidthMeterKit.ARG1_WORKING)[0])[2]);
        long end = System.currentTimeMillis() + 3000;
        int[] e;
        // For the next 3 s any ARG1_ERROR would be a second START refused as already working,
        // meaning the meter was started twice.
        while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            payloads.poll();
            assertTrue("meter started twice", e[1] != BandwidthMeterKit.ARG1_ERROR);
        }
    }

    @Test
    public void networkControllerReportsAServerThatNeverAnswers() throws Exception {
        // With 500 ms the read gives up long before /silent is released, and the error reported is
        // ARG2_ERROR_TIMEOUT_WHEN_CONNECT.
        SpeedTestThread.readTimeout = 500;
        startOnDhcp(base + "/silent");
        int[] err = (int[]) await(BandwidthMeterKit.ARG1_ERROR)[0];
        assertEquals(BandwidthMeterKit.ARG2_ERROR_TIMEOUT_WHEN_CONNECT, err[2]);
    }
}
