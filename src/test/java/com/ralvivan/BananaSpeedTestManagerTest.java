/*
 * Tests BananaSpeedTestManager over a real TCP connection. setUp picks a free port, builds the
 * speed manager, connects TcpSpeedModuleStandIn to it and waits for the module's property report.
 * Every UICallback event becomes a string in a blocking queue, and next takes them in order with a
 * five-second limit, so each test checks the exact sequence of reports. The static PORT,
 * ProtocolDispatcher.activeHandler and BaseSpeedTestManager.instance are reset around each test so
 * tests do not share a manager or a handler.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.standin.SuperModuleStandIn;
import com.ralvivan.standin.TcpSpeedModuleStandIn;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board's speed module, which connects to the handheld's TCP server (BananaSpeedTestManager). */
@RunWith(RobolectricTestRunner.class)
public class BananaSpeedTestManagerTest {

    private TcpSpeedModuleStandIn standIn;
    private SuperModuleStandIn module;
    private BaseSpeedTestManager manager;
    /**
     * Filled from the callback's threads and read by the test thread, hence a thread-safe blocking
     * queue.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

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
            reports.add("result" + resultCode + ":" + result.speedResult);
        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) {
            reports.add("property:" + property.getRegion());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Binding port 0 gets a free port from the system. The socket closes at the end of the try
        // block so the manager's server can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            BananaSpeedTestManager.PORT = s.getLocalPort();
        }
        // These are cleared before create so this test starts without the previous test's handler
        // or manager instance.
        ProtocolDispatcher.activeHandler = null;
        BaseSpeedTestManager.instance = null;
        manager = BaseSpeedTestManager.create(SuperModuleConst.ProcessEnum.SpeedProcess);
        manager.setUiCallback(ui);
        // The callback is set before the module connects, so the property report that follows the
        // connection reaches the queue.
        standIn = TcpSpeedModuleStandIn.connect(BananaSpeedTestManager.PORT);
        module = standIn.module;
        // The module reports region 330000 on connecting. Taking that report here leaves each test
        // to start from the reports its own calls cause.
        assertEquals("property:330000", next());
    }

    @After
    public void tearDown() throws Exception {
        // The server stops first: a client that leaves first makes the server drop its reader
        // without stopping it, and that reader would take packets from the next test's reader.
        BananaSpeedTestManager.getClient((BananaSpeedTestManager) manager).stop();
        standIn.close();
        // destroy runs after the server and the module have stopped, and activeHandler is cleared
        // again so no handler carries over to the next test.
        manager.destroy(SuperModuleConst.ProcessEnum.SpeedProcess);
        ProtocolDispatcher.activeHandler = null;
    }

    private String next() throws InterruptedException {
        // poll gives null after five seconds, which the assert turns into a "no report" failure
        // instead of a hang.
        String r = reports.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report", r);
        return r;
    }

    @Test
    public void configTestAndStopGoToTheModuleThatConnected() throws Exception {
        assertTrue(manager.setNetworkConfig(SpeedTestOpenApi.getParamToPPPoe("pppoe01", "pw0001")));
        // The network config is acknowledged with code 114 and a null state string.
        assertEquals("114:null", next());
        assertTrue(manager.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("{\"testTime\":20}")));
        assertTrue(next().startsWith("result0:"));
        assertTrue(manager.stopTest());
        String stop = next();
        // Results can still arrive after stopTest, so reports starting with result0: are skipped
        // until the stop report appears.
        while (stop.startsWith("result0:")) {
            stop = next();
        }
        // The stop is reported through speedTestResultReport with code 168 and the text "stop".
        assertEquals("result168:stop", stop);
    }

    /** A long command is acknowledged in many packets, which reach the handheld in one burst. */
    @Test
    public void longCustomCommandIsAnsweredWhole() throws Exception {
        StringBuilder url = new StringBuilder();
        // Builds more than 12000 characters of URLs. Each piece carries the builder's length at
        // that moment, so the pieces differ.
        while (url.length() < 12000) {
            url.append("http://speed.example/file").append(url.length()).append(';');
        }
        manager.sendCommand(new JSONObject().put("mode", "fetch").put("url", url.toString()));
        String reply = next();
        assertTrue(reply, reply.startsWith("116:"));
        // The whole URL must come back intact after the reply is put back together from many
        // packets, and substring(4) cuts the "116:" prefix.
        assertEquals(url.toString(), new JSONObject(reply.substring(4)).getString("url"));
    }

    @Test
    public void powerOffWithoutPowerOnReturns() throws Exception {
        // Runs on its own thread so that a blocking powerOff fails the test after ten seconds,
        // through get's TimeoutException, instead of hanging it.
        FutureTask<Boolean> off = new FutureTask<>(() -> manager.powerOff(1));
        new Thread(off).start();
        assertFalse(off.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void customCommandAndMeidAreAnswered() throws Exception {
        manager.sendCommand(new JSONObject().put("mode", "reboot"));
        String reply = next();
        assertTrue(reply, reply.startsWith("116:"));
        // The custom command's JSON comes back with code 116 and the mode that was sent.
        assertEquals("reboot", new JSONObject(reply.substring(4)).getString("mode"));

        // With 3.5.0 offered, sendMeid leads to an upgrade reported with code 17, after which the
        // module holds the new firmware version.
        module.availableFirmwareVersion = "3.5.0";
        manager.sendMeid();
        assertEquals("17:升级成功", next());
        assertEquals("3.5.0", module.firmwareSystemVersion);
    }
}
