/*
 * Tests the speed test, its stop and the transparent transfer on the super module over a
 * Robolectric Bluetooth socket. The ui callback flattens each report into a string,
 * "result<code>:<json>" for results and "<code>:<state>" for states, so tests compare strings.
 * setUp marks the module as powered and initialises it for SpeedProcess, waiting for the time
 * sync. next waits up to 10 s and fails the test if no report arrives.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.SpeedModuleManager;
import com.ralvivan.SpeedTestManager3;
import com.ralvivan.standin.SuperModuleStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The speed test and the transparent transfer on the super module over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class SuperModuleSpeedTestOpenApiTest {

    private ModuleLink link;
    private SuperModuleStandIn module;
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
            reports.add("property");
        }
    };

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
        module = link.module;
        module.poweredOn = true;   // the speed process sends no power frame on the link
        // The init is awaited fully because its write clears replies received earlier.
        link.initModule(SuperModuleConst.ProcessEnum.SpeedProcess);   // awaits the time sync too: its write clears replies received before it
    }

    @After
    public void tearDown() {
        link.close();
    }

    private String next() throws InterruptedException {
        String r = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report", r);
        return r;
    }

    @Test
    public void aStartThatCannotBeSentOverABrokenLinkFails() throws Exception {
        // The manager is built directly on the module API; closing the output sink of the shadow
        // socket makes the start write fail, so startSpeedTest returns false.
        SpeedTestManager3 manager = new SpeedTestManager3(SpeedModuleManager.getModuleApi(), ui);
        ShadowBluetoothSocket shadow = Shadow.extract(link.socket);
        shadow.getOutputStreamSink().close();
        assertFalse(manager.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("{\"testTime\":3}")));
    }

    @Test
    public void testReportsProgressThenTheMeasuredSpeedsAndStopEndsARunningTest() throws Exception {
        // Without a network mode the test fails with "result2:network not configured", as the next
        // test shows.
        module.networkMode = "0xC2";
        assertTrue(SuperModuleSpeedTestOpenApi.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("{\"testTime\":3}"), ui));
        // A 3 s test yields two progress results with code 0 and then a final code 1 whose JSON
        // holds average 127.78 and peak 150.0.
        assertTrue(next().startsWith("result0:"));
        assertTrue(next().startsWith("result0:"));
        String last = next();
        assertTrue(last, last.startsWith("result1:"));
        JSONObject result = new JSONObject(last.substring("result1:".length()));
        assertEquals(127.78, result.getDouble("downAvgSpeed"), 0.001);
        assertEquals(150.0, result.getDouble("downPeakSpeed"), 0.001);

        // A 500 s test is stopped after its first progress report; progress reports can still be
        // queued, so the loop skips code-0 results until "result168:stop" arrives.
        SuperModuleSpeedTestOpenApi.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("{\"testTime\":500}"), ui);
        assertTrue(next().startsWith("result0:"));
        assertTrue(SuperModuleSpeedTestOpenApi.stopSpeedTest(ui));
        String stop = next();
        while (stop.startsWith("result0:")) {
            stop = next();
        }
        assertEquals("result168:stop", stop);
    }

    @Test
    public void withoutNetworkTheTestFailsAndASilentModuleTimesOut() throws Exception {
        SuperModuleSpeedTestOpenApi.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("{\"testTime\":3}"), ui);
        assertEquals("result2:network not configured", next());

        // stopSpeedTest still returns true, but a silent module never answers, so ReportTest
        // follows with 225 and the timeout text.
        module.silent = true;
        assertTrue(SuperModuleSpeedTestOpenApi.stopSpeedTest(ui));
        assertEquals("225:模块超时未响应", next());
    }

    @Test
    public void stopOnAModuleOfTheOlderProtocolEndsWithTheStopResultToo() throws Exception {
        module.protocol = 0x05;   // its replies pick ProtocolSpeedTest, whose 0xA8 carried no result
        // Cleared so that link.initModule, which awaits the time sync, waits for a new sync
        // instead of seeing the one from setUp.
        module.syncedTime = null;
        link.initModule(SuperModuleConst.ProcessEnum.SpeedProcess);

        assertTrue(SuperModuleSpeedTestOpenApi.stopSpeedTest(ui));
        assertEquals("result168:stop", next());
    }

    @Test
    public void transparentTransferSendsLongPostfieldsInPacketsAndReportsTheAnswer() throws Exception {
        StringBuilder body = new StringBuilder();
        // Each round appends "field=<length>&", so the body ends just past 700 characters, which
        // the module receives in 2 packets.
        while (body.length() < 700) {
            body.append("field=").append(body.length()).append('&');
        }
        JSONObject request = new JSONObject().put("mode", 1).put("url", "http://127.0.0.1/report")
                .put("postfields", body.toString()).put("contentType", "application/x-www-form-urlencoded");

        assertTrue(SuperTransparentTransfer.startTransfer(request, ui));
        String answer = next();
        assertTrue(answer, answer.startsWith("116:"));
        // substring(4) removes the "116:" prefix; the module reports the count it received, and
        // its transfer buffer must equal the body once reassembled.
        JSONObject got = new JSONObject(answer.substring(4));
        assertEquals(body.length(), got.getInt("received"));
        assertEquals(2, got.getInt("packTotal"));
        assertEquals(body.toString(), module.transfer.toString());
    }
}
