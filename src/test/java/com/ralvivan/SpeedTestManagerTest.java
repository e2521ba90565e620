/*
 * Checks the serial-port speed module of an ST327 under OnuSpeedProcess: setUp fakes the device's
 * system properties and a temporary file root, wires a SerialSpeedModuleStandIn to the serial port
 * path and to the shell shadow, then powers the module on and consumes its property report. UI
 * callbacks become "code:message" strings in one queue read by next(). Tests cover the MEID
 * handshake, network config and a stopped test, a custom command, the reply timeout and power-off.
 * tearDown cancels the timer, releases the session and resets the statics each test changes.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.shadows.ShadowLocalServerSocket;
import com.ralvivan.shadows.ShadowShellExecutor;
import com.ralvivan.standin.SerialSpeedModuleStandIn;
import com.ralvivan.standin.SuperModuleStandIn;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/** The speed module on the serial port (SpeedTestManager, process OnuSpeedProcess) of an ST327. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalServerSocket.class, ShadowShellExecutor.class},
        instrumentedPackages = "com.ralvivan.ShellExecutor")
public class SpeedTestManagerTest {

    private SerialSpeedModuleStandIn standIn;
    private SuperModuleStandIn module;
    private BaseSpeedTestManager manager;
    // Filled by the UI callback below and read in order by next() and the power-off test.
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
            // Reads speedResult directly, so this callback expects a result object with every
            // result report.
            reports.add("result" + resultCode + ":" + result.speedResult);
        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) {
            reports.add("property:" + property.getRegion());
        }
    };

    @Before
    public void setUp() throws Exception {
        // The serial number set here is what the module is expected to receive as its MEID.
        ShadowSystemProperties.override("ro.product.name", "ST327");
        ShadowSystemProperties.override("ro.serialno", "A0000037C1F2E8");
        DeviceController.instance = null;
        // A fresh temporary root per test; the data2/sdk directory and the
        // FunctionPowerStatementCheck file are created under it before the manager is built.
        FileUtil.root = Files.createTempDirectory("speed").toString();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        standIn = new SerialSpeedModuleStandIn(SystemControl.GpioPin.XT_OUT_5V_EN.getIdentification(),
                SystemControl.GpioPin.XT_GPIO_CPU2.getIdentification());
        // Linked at SessionController.portPath resolved under the temporary root, which is where
        // the manager opens its serial port.
        standIn.linkAs(FileUtil.file(SessionController.portPath));
        module = standIn.module;
        ShadowShellExecutor.shell = standIn::shell;
        ProtocolDispatcher.activeHandler = null;
        BaseSpeedTestManager.instance = null;
        // 180 s, so only silentModuleTimesOut, which lowers it, reaches a timeout.
        SpeedTestManager.speedTestTimeoutMs = 180 * 1000;

        manager = BaseSpeedTestManager.create(SuperModuleConst.ProcessEnum.OnuSpeedProcess);
        manager.powerOn(ui);
        // powerOn must end in the module's property report with region 330000 before any test
        // starts.
        assertEquals("property:330000", next());
    }

    @After
    public void tearDown() throws Exception {
        SpeedTestManager.cancelTimer();
        SpeedTestManager.getSession((SpeedTestManager) manager).release();
        // Reconnects through DeviceController only when this process still holds the Onu power
        // function.
        if (SystemControl.PowerFunction.Onu.isHeldHere()) {
            DeviceController.getInstance().connect();
        }
        manager.destroy(SuperModuleConst.ProcessEnum.OnuSpeedProcess);
        standIn.close();
        ShadowShellExecutor.shell = null;
        ProtocolDispatcher.activeHandler = null;
        DeviceController.instance = null;
        FileUtil.root = "";
    }

    private String next() throws InterruptedException {
        String r = reports.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report", r);
        return r;
    }

    @Test
    public void poweredModuleIsReportedAndGetsTheMeidItAsksFor() throws Exception {
        assertTrue(module.poweredOn);
        // The MEID exchange runs asynchronously after power-on, so this waits up to 500 × 10 ms =
        // 5 s for it.
        for (int i = 0; i < 500 && module.meid == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("A0000037C1F2E8", module.meid);
    }

    @Test
    public void networkConfigThenATestThatIsStopped() throws Exception {
        assertTrue(manager.setNetworkConfig(SpeedTestOpenApi.getParamToPPPoe("pppoe01", "wrong")));
        assertEquals("115:用户名密码错误", next());
        manager.setNetworkConfig(SpeedTestOpenApi.getParamToPPPoe("pppoe01", "pw0001"));
        assertEquals("114:null", next());
        assertEquals("0xC3", module.networkMode);

        // testTime 1000 keeps the test running long enough to be stopped; progress reports still
        // queued are skipped below until the 168 stop report arrives.
        assertTrue(manager.startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST("{\"testTime\":1000}")));
        assertTrue(next().startsWith("result0:"));
        assertTrue(manager.stopTest());
        String stop = next();
        while (stop.startsWith("result0:")) {
            stop = next();
        }
        assertEquals("result168:stop", stop);
        assertFalse(module.testing);
    }

    @Test
    public void customCommandIsAnswered() throws Exception {
        manager.sendCommand(new JSONObject().put("mode", "reboot"));
        String reply = next();
        // The reply is "116:" followed by JSON, so substring(4) drops those four characters before
        // parsing.
        assertTrue(reply, reply.startsWith("116:"));
        assertEquals("reboot", new JSONObject(reply.substring(4)).getString("mode"));
    }

    @Test
    public void silentModuleTimesOut() throws Exception {
        // The timeout is lowered to 1500 ms and the module goes silent, so a DHCP config gets
        // "225:timeout".
        SpeedTestManager.speedTestTimeoutMs = 1500;
        module.silent = true;
        manager.setNetworkConfig(SpeedTestOpenApi.getParamToDHCP());
        assertEquals("225:timeout", next());
    }

    /** The module is told (0x1E), given its settle time (about 10 s) and then its power is cut. */
    @Test
    public void powerOffNotifiesTheModuleThenCutsItsPower() throws Exception {
        assertTrue(manager.powerOff(0));
        // Waits up to 30 s, which covers the module's settle time of about 10 s, before the
        // powerOff report is due.
        assertEquals("powerOff", reports.poll(30, TimeUnit.SECONDS));
        assertTrue(module.powerOffNotified);
        assertFalse(module.poweredOn);
    }
}
