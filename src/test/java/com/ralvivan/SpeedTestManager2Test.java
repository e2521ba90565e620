/*
 * Checks the TCP speed box path end to end: a TcpSpeedModuleStandIn listens on a loopback port,
 * and the static address, port and timeout fields of SpeedTestManager2 are pointed at it before
 * the manager is created. Every callback, whether from the net-set open API or from the manager's
 * UI callback, is flattened to a "code:message" string in one blocking queue, so each test reads
 * reports in arrival order through next(). setUp drains the box's first property report and
 * tearDown waits for the closed-link report, so no report from one test leaks into the next. Tests
 * mutate the box's module state to make it refuse, go quiet or list many access points.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.standin.SuperModuleStandIn;
import com.ralvivan.standin.TcpSpeedModuleStandIn;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The speed box over TCP (SpeedTestManager2), reached through WifiHelper and the manager's own calls. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestManager2Test {

    /**
     * Listens on a port chosen by the system (listen(0)), which setUp copies into
     * SpeedTestManager2.serverPort.
     */
    private TcpSpeedModuleStandIn box;
    /**
     * The box's simulated module state; tests set its fields to change how the box answers and
     * read them to see what reached it.
     */
    private SuperModuleStandIn module;
    private BaseSpeedTestManager manager;
    /**
     * Shared by both callbacks and polled by next(), setUp and tearDown; entries look like
     * "114:null", "result1:{...}" or "property:330000".
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    private final SuperModuleNetSetOpenApi.NetResultInfoUiCallback netCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {
        @Override
        public void reportState(int resultState, String resultJsonMessage) {
            reports.add(resultState + ":" + resultJsonMessage);
        }
    };

    private final SpeedTestOpenApi.UICallback ui = new SpeedTestOpenApi.UICallback() {
        @Override
        public void ReportTest(int resultCode, String state) {
            reports.add(resultCode + ":" + state);
        }

        @Override
        public void powerOffReport() {
            reports.add("powerOff");
        }

        @Override
        public void speedTestResultReport(int resultCode, SpeedTestOpenApi.SpeedTestResult result) {
            // Writes the literal "null" when no result object is delivered, so such a report still
            // matches on its "resultN:" prefix.
            reports.add("result" + resultCode + ":" + (result == null ? null : result.speedResult));
        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) {
            reports.add("property:" + property.getRegion());
        }
    };

    @Before
    public void setUp() throws Exception {
        box = TcpSpeedModuleStandIn.listen(0);
        SpeedTestManager2.defaultIpAddress = "127.0.0.1";
        SpeedTestManager2.serverPort = box.port();
        // 3 * 60 * 1000 = 180000 ms, long enough that no test sees a timeout unless it lowers this
        // value itself.
        SpeedTestManager2.connectTimeout = 3 * 60 * 1000;
        // Both statics are cleared so create() builds a fresh manager and no handler from an
        // earlier test receives this test's replies.
        ProtocolDispatcher.activeHandler = null;
        BaseSpeedTestManager.instance = null;
        SuperModuleConst.currentProcess = SuperModuleConst.ProcessEnum.SpeedTestAPBox;

        // The UI callback is static: set it before the box announces itself, so the property
        // report lands here and not in a later test's queue.
        manager = BaseSpeedTestManager.create(SuperModuleConst.ProcessEnum.SpeedTestAPBox);
        manager.setUiCallback(ui);
        String first = null;
        // Up to 5 s, in 10 ms polls, with the main looper drained before each poll so posted
        // connect results get delivered.
        long end = System.currentTimeMillis() + 5000;
        while (first == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();   // the connect result is posted to the main looper
            first = reports.poll(10, TimeUnit.MILLISECONDS);
        }
        // The first report must be the box's property announcement with region 330000; anything
        // else means the connection order changed.
        assertEquals("property:330000", first);
        module = box.module;
    }

    @After
    public void tearDown() throws Exception {
        manager.destroy(SuperModuleConst.ProcessEnum.SpeedTestAPBox);
        // The reader reports the closed link (180) and then clears the client's static running
        // flag: wait for it, so it cannot stop the next test's reader.
        for (String r = ""; r != null && !r.startsWith("180:"); ) {
            r = reports.poll(5, TimeUnit.SECONDS);
        }
        box.close();
        ProtocolDispatcher.activeHandler = null;
    }

    private String next() throws InterruptedException {
        // Five seconds per report; a null fails the test with "no report" rather than hanging.
        String r = reports.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report", r);
        return r;
    }

    @Test
    public void networkConfigThroughTheOpenApiReachesTheBox() throws Exception {
        // A PPPoE config with the credentials the box accepts gives "114:null", and the box
        // records network mode "0xC3".
        assertTrue(SuperModuleNetSetOpenApi.setNetWork(SpeedTestOpenApi.getParamToPPPoe("pppoe01", "pw0001"), netCallback));
        assertEquals("114:null", next());
        assertEquals("0xC3", module.networkMode);

        SuperModuleNetSetOpenApi.setNetWork(SpeedTestOpenApi.getParamToPPPoe("pppoe01", "wrong"), netCallback);
        assertEquals("115:用户名密码错误", next());
        SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToStaticIP("10.0.0.300", "255.255.255.0", "10.0.0.1", "8.8.8.8"), netCallback);
        assertEquals("115:参数配置有误", next());
        // With the WAN marked down, even a DHCP config is answered 115 with the
        // network-unreachable message.
        module.wanConnected = false;
        SuperModuleNetSetOpenApi.setNetWork(SpeedTestOpenApi.getParamToDHCP(), netCallback);
        assertEquals("115:网络不通", next());
    }

    @Test
    public void remoteApScanAndLinkStateFollowTheBox() throws Exception {
        SuperModuleNetSetOpenApi.scanRemoteApInfo(netCallback);
        String scan = next();
        // The scan arrives as two 177 reports: first the list holding FTTH-AP, then one with
        // apNumber 0 and an empty data array.
        assertTrue(scan, scan.startsWith("177:") && scan.contains("FTTH-AP"));
        assertEquals("177:{\"apNumber\":0,\"data\":[]}", next());
        SuperModuleNetSetOpenApi.getRemoteApConnectState(netCallback);
        assertEquals("179:ApDisConnected", next());

        // Joining the listed access point makes the later link-state query report ApConnected
        // instead of ApDisConnected.
        SuperModuleNetSetOpenApi.setNetWork(SpeedTestOpenApi.getParamToAp("FTTH-AP", "ftth8888", "WPA2-PSK", "2.4", "", "6"), netCallback);
        assertEquals("114:null", next());
        SuperModuleNetSetOpenApi.getRemoteApConnectState(netCallback);
        assertEquals("179:ApConnected", next());
    }

    @Test
    public void answeredScanAndLinkStateRaiseNoTimeout() throws Exception {
        // Timeout cut to 1500 ms; the final 3 s poll outlasts it, so a null there shows answered
        // requests left no timeout pending.
        SpeedTestManager2.connectTimeout = 1500;
        SuperModuleNetSetOpenApi.scanRemoteApInfo(netCallback);
        assertTrue(next().startsWith("177:"));
        assertEquals("177:{\"apNumber\":0,\"data\":[]}", next());
        SuperModuleNetSetOpenApi.getRemoteApConnectState(netCallback);
        assertEquals("179:ApDisConnected", next());
        assertNull(reports.poll(3, TimeUnit.SECONDS));
    }

    /** A box among many access points answers the scan in one long burst. */
    @Test
    public void scanAmongManyAccessPointsReachesTheCaller() throws Exception {
        // Sixty extra entries make the scan reply long; finding "AP-59" in the first 177 report
        // shows the whole list arrived in one report.
        for (int i = 0; i < 60; i++) {
            module.visibleAps.add(new String[]{"AP-" + i, "-70", "WPA2-PSK", "2412", "1"});
        }
        SuperModuleNetSetOpenApi.scanRemoteApInfo(netCallback);
        String scan = next();
        assertTrue(scan, scan.startsWith("177:") && scan.contains("AP-59"));
        assertEquals("177:{\"apNumber\":0,\"data\":[]}", next());
    }

    @Test
    public void speedTestReportsProgressThenTheMeasuredSpeeds() throws Exception {
        manager.powerOn(ui);
        assertTrue(manager.setNetworkConfig(SpeedTestOpenApi.getParamToDHCP()));
        assertEquals("114:null", next());

        // With testTime 3 the box sends two progress reports (result0) and then the final result1
        // whose JSON holds the down speeds checked below.
        assertTrue(manager.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("{\"testTime\":3}")));
        assertTrue(next().startsWith("result0:"));
        assertTrue(next().startsWith("result0:"));
        String last = next();
        assertTrue(last, last.startsWith("result1:"));
        JSONObject result = new JSONObject(last.substring("result1:".length()));
        assertEquals(127.78, result.getDouble("downAvgSpeed"), 0.001);
        assertEquals(100.0, result.getDouble("downMinSpeed"), 0.001);
        assertEquals(150.0, result.getDouble("downPeakSpeed"), 0.001);
    }

    @Test
    public void testWithoutNetworkFailsAndSilenceTimesOut() throws Exception {
        manager.powerOn(ui);
        // No network has been configured in this test, so the start fails with result2; the config
        // text is still passed on, wrapped unparsed under zjparam.
        manager.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("not json"));
        assertEquals("result2:network not configured", next());
        assertEquals("{\"param\":{\"zjparam\":\"not json\"}}", module.lastOrder);

        // With the module silent and the timeout at 1500 ms, the only report is "225:timeout",
        // well inside next()'s 5 s wait.
        SpeedTestManager2.connectTimeout = 1500;
        module.silent = true;
        manager.setNetworkConfig(SpeedTestOpenApi.getParamToDHCP());
        assertEquals("225:timeout", next());
    }
}
