/*
 * Runs the module's ifconfig, route, ping and traceroute commands through
 * GigaMNetworkLayerTestApi, and packet capture through GigaMTcpDumpApi, after
 * ModuleLink.initModule has brought the module up. Every callback is turned into a tagged string
 * on one queue, so the assertions read results in the order they arrived. For ping and traceroute,
 * code 0 lines carry intermediate output and code 1 the final summary. One test closes the
 * socket's output sink to show that each call still ends with a state report when nothing can be
 * sent.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.NetworkLayerTestHelper;
import com.ralvivan.standin.SuperModuleStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Network-layer tests and packet capture run on the module. */
@RunWith(RobolectricTestRunner.class)
public class GigaMNetworkLayerTestApiTest {

    private ModuleLink link;
    private SuperModuleStandIn module;
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /**
     * Each result is prefixed with its kind and code; for example, a ping reply with code 0
     * becomes "ping0:" followed by its text.
     */
    private final GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack = new GigaMNetworkLayerTestApi.NetLayerTestResultCallBack() {
        @Override
        public void stateReport(int code, String desc) {
            results.add("state" + code + ":" + desc);
        }

        @Override
        public void pingResultRve(int code, String desc) {
            results.add("ping" + code + ":" + desc);
        }

        @Override
        public void tracertResultRve(int code, String desc) {
            results.add("tracert" + code + ":" + desc);
        }

        @Override
        public void ifconfigResultRve(int code, String desc) {
            results.add("ifconfig" + code + ":" + desc);
        }

        @Override
        public void routeResultRve(int code, String desc) {
            results.add("route" + code + ":" + desc);
        }
    };

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
        module = link.module;
        link.initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);
        // networkMode is set on the module after init and before any command is started.
        module.networkMode = "0xC2";
    }

    @After
    public void tearDown() {
        link.close();
    }

    private String next() throws InterruptedException {
        // Waits 10 seconds; a null result fails the test with "no result".
        String r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        return r;
    }

    @Test
    public void ifconfigRoutePingAndTracertAnswerFromTheModulesWanAndStopsEndThem() throws Exception {
        GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param = new GigaMNetworkLayerTestApi.NetworkLayerTestParamBean();
        // init is called once before the first start call.
        GigaMNetworkLayerTestApi.init();
        param.ifconfigparam = "eth0";
        GigaMNetworkLayerTestApi.startIfconfig(param, callBack);
        // The ifconfig and route answers are compared word for word, including the newline between
        // the two route lines.
        assertEquals("ifconfig1:eth0: inet 10.10.0.23 netmask 255.255.255.0", next());
        param.routeparam = "-n";
        GigaMNetworkLayerTestApi.startRoute(param, callBack);
        assertEquals("route1:default via 10.10.0.1 dev eth0\n10.10.0.0/24 dev eth0 src 10.10.0.23", next());

        param.ipAddr = "10.10.0.1";
        param.pingTime = "2";
        param.pingPackageLen = 32;
        // With pingTime set to 2, two replies arrive with code 0, followed by the statistics
        // summary with code 1.
        GigaMNetworkLayerTestApi.startPing(param, callBack);
        assertEquals("ping0:32 bytes from 10.10.0.1: icmp_seq=1 ttl=64", next());
        assertEquals("ping0:32 bytes from 10.10.0.1: icmp_seq=2 ttl=64", next());
        assertEquals("ping1:--- 10.10.0.1 ping statistics ---\n2 packets transmitted, 2 received", next());

        param.ipAddr = "8.8.8.8";
        param.overtime = "1";
        GigaMNetworkLayerTestApi.startTracert(param, callBack);
        // Traceroute reports its two hops with code 0 and then its header line with code 1.
        assertEquals("tracert0:1  10.10.0.1", next());
        assertEquals("tracert0:2  8.8.8.8", next());
        assertEquals("tracert1:traceroute to 8.8.8.8: 2 hops", next());

        // A ping blocks its caller until the last reply: stop a long one from here.
        param.pingTime = "100000";
        // A pingTime of 100000 would run far past any test timeout, so only stopPing can end this
        // ping.
        Thread ping = new Thread(() -> GigaMNetworkLayerTestApi.startPing(param, callBack));
        ping.start();
        assertTrue(next().startsWith("ping0:"));
        GigaMNetworkLayerTestApi.stopPing();
        String last = next();
        // Replies already on their way when stopPing is sent are drained until the summary
        // arrives.
        while (last.startsWith("ping0:")) {
            last = next();
        }
        assertTrue(last, last.startsWith("ping1:--- 8.8.8.8 ping statistics ---"));
        // join waits up to 5 seconds for startPing to return once its summary is out.
        ping.join(5000);
        assertFalse(ping.isAlive());

        // startTracert is called from the test thread, and stopTracert follows as soon as a first
        // hop has arrived.
        GigaMNetworkLayerTestApi.startTracert(param, callBack);
        assertTrue(next().startsWith("tracert0:"));
        GigaMNetworkLayerTestApi.stopTracert();
        last = next();
        while (last.startsWith("tracert0:")) {
            last = next();
        }
        assertTrue(last, last.startsWith("tracert1:"));

        // recycleResouce leaves NetworkLayerTestHelper.control null.
        GigaMNetworkLayerTestApi.recycleResouce();
        assertEquals(null, NetworkLayerTestHelper.control);
    }

    @Test
    public void testsAndACaptureStartedOverABrokenLinkEnd() throws Exception {
        ShadowBluetoothSocket shadow = Shadow.extract(link.socket);
        // Closing the output sink makes every send from the SDK fail.
        shadow.getOutputStreamSink().close();
        GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param = new GigaMNetworkLayerTestApi.NetworkLayerTestParamBean();
        GigaMNetworkLayerTestApi.init();
        param.ifconfigparam = "eth0";
        GigaMNetworkLayerTestApi.startIfconfig(param, callBack);
        // Each command started over the broken link ends with a single state report of code 225
        // instead of results.
        assertEquals("state225:测试结束", next());
        param.ipAddr = "10.10.0.1";
        param.pingTime = "2";
        param.pingPackageLen = 32;
        GigaMNetworkLayerTestApi.startPing(param, callBack);
        assertEquals("state225:测试结束", next());

        final BlockingQueue<String> dump = new LinkedBlockingQueue<>();
        GigaMTcpDumpApi.init();
        GigaMTcpDumpApi.startTcpDump(GigaMTcpDumpApi.DumpType.monitor, new GigaMTcpDumpApi.TcpDumpCallBack() {
            @Override
            public void resultRve(int result, int resultvalue, String packageAdress) {
                dump.add(result + "/" + resultvalue + "/" + packageAdress);
            }
        });
        // The capture reports 0xE1, which is the same 225 that the state reports carry, with value
        // 0 and no file path.
        assertEquals(0xE1 + "/0/null", dump.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void captureStartsAndItsStopGivesTheFile() throws Exception {
        final BlockingQueue<String> dump = new LinkedBlockingQueue<>();
        GigaMTcpDumpApi.TcpDumpCallBack cb = new GigaMTcpDumpApi.TcpDumpCallBack() {
            @Override
            public void resultRve(int result, int resultvalue, String packageAdress) {
                dump.add(result + "/" + resultvalue + "/" + packageAdress);
            }
        };
        GigaMTcpDumpApi.init();
        GigaMTcpDumpApi.startTcpDump(GigaMTcpDumpApi.DumpType.monitor, cb);
        // Starting a capture reports STATE_TCPDUMP_START with value 0 and no path, and sets the
        // module's capturing flag.
        assertEquals(GigaMTcpDumpApi.STATE_TCPDUMP_START + "/0/null", dump.poll(5, TimeUnit.SECONDS));
        assertTrue(module.capturing);
        GigaMTcpDumpApi.stopTcpDump();
        // Stopping the capture reports STATE_TCPDUMP_CLOSE, with the module's capture file path in
        // the third field.
        assertEquals(GigaMTcpDumpApi.STATE_TCPDUMP_CLOSE + "/0//data/tcpdump/capture1.pcap", dump.poll(5, TimeUnit.SECONDS));
        GigaMTcpDumpApi.startTcpDump(GigaMTcpDumpApi.DumpType.disMonitor, cb);
        // Starting with disMonitor reports STATE_TCPDUMP_CLOSE with STATE_TCPDUMP_CLOSE_ABNOMAL as
        // its value and no path.
        assertEquals(GigaMTcpDumpApi.STATE_TCPDUMP_CLOSE + "/" + GigaMTcpDumpApi.STATE_TCPDUMP_CLOSE_ABNOMAL + "/null", dump.poll(5, TimeUnit.SECONDS));
    }
}
