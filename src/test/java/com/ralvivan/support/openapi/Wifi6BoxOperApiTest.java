/*
 * Drives Wifi6BoxOperApi end to end against a WifiBoxStandIn on a loopback port, with each
 * callback report queued in a Recorder so a test can wait for it. setUp picks a free port and
 * replaces the shell with a hook that records command strings. tearDown destroys any manager
 * instance still alive, waits for its reader thread, closes the box and resets the static fields
 * the tests changed. The tests cover the init, scan, connect and destroy sequence, a box that
 * drops its link, and the power pins written through FileUtil under a temporary root.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.TcpSocketServer2;
import com.ralvivan.WifiBoxPdaManager;
import com.ralvivan.shadows.ShadowLocalServerSocket;
import com.ralvivan.shadows.ShadowShellExecutor;
import com.ralvivan.standin.WifiBoxStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Wi-Fi6 box calls a host app makes, against the stand-in box on loopback; the handset's shell
 * commands go to a list instead of this machine's sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalServerSocket.class, ShadowShellExecutor.class},
        instrumentedPackages = "com.ralvivan.ShellExecutor")
public class Wifi6BoxOperApiTest {

    /** Every report as "method state info". */
    static class Recorder extends Wifi6BoxOperApi.WifiBoxUiCallback {
        /**
         * Callbacks may arrive on any thread, so reports go into a blocking queue that next drains
         * from the test thread.
         */
        final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();

        @Override public void initWifiBoxReport(int state) { reports.add("init " + state); }
        @Override public void destroyWifiBoxReport(int state) { reports.add("destroy " + state); }
        @Override public void scanApReport(int state, String info) { reports.add("scan " + state + " " + info); }
        @Override public void connectApReport(int state, String info) { reports.add("connect " + state + " " + info); }
        @Override public void reportState(int state, String info) { reports.add("state " + state + " " + info); }

        /** The next report that starts with prefix; others are skipped. */
        String next(String prefix) throws InterruptedException {
            // The whole wait is capped at five seconds, and each poll waits at most 100 ms so the
            // deadline is rechecked. Reports that do not match are consumed and lost: with "init
            // 135" then "state ..." queued, next("state") drops the init report.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                String r = reports.poll(100, TimeUnit.MILLISECONDS);
                if (r != null && r.startsWith(prefix)) {
                    return r;
                }
            }
            // Failing with an AssertionError ends the test at the deadline instead of blocking it
            // forever.
            throw new AssertionError("no report " + prefix);
        }
    }

    // Binding port 0 lets the system choose a free port. The socket is closed before the number is
    // returned, so the code under test can bind it.
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // Three access points: index 1 (lab-5g, password labpass, channel 149) is the one the connect
    // test uses, and guest has an empty password with policy NONE.
    static WifiBoxStandIn.Ap[] APS = {
            new WifiBoxStandIn.Ap("office", "secret123", "WPA/WPA2 PSK", "aa:bb:cc:00:00:01", "2.4", "6", "-48"),
            new WifiBoxStandIn.Ap("lab-5g", "labpass", "WPA/WPA2 PSK", "aa:bb:cc:00:00:02", "5.8", "149", "-67"),
            new WifiBoxStandIn.Ap("guest", "", "NONE", "aa:bb:cc:00:00:03", "2.4", "11", "-80"),
    };

    Recorder cb = new Recorder();
    WifiBoxStandIn box;
    // The shell hook may run on threads other than the test thread while the test reads the list,
    // so a copy-on-write list is used.
    final List<String> commands = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // WifiBoxPdaManager.port is static and read by both the manager and the box, so it must be
        // set before initWifiBox and before any WifiBoxStandIn is built.
        WifiBoxPdaManager.port = freePort();
        // Each handset shell command is recorded instead of executed, and an empty output list is
        // returned for it.
        ShadowShellExecutor.shell = cmd -> {
            commands.add(cmd);
            return Collections.emptyList();
        };
    }

    @After
    public void tearDown() throws Exception {
        // Destroy runs only if a manager instance survived; a test that already destroyed it
        // leaves the instance null.
        if (WifiBoxPdaManager.instance != null) {
            TcpSocketServer2 server = WifiBoxPdaManager.instance.client;
            // A fresh Recorder is used so leftover reports in cb cannot satisfy the wait for
            // "destroy 134".
            Recorder closing = new Recorder();
            Wifi6BoxOperApi.destroyWifiBox(1, closing);
            closing.next("destroy 134");
            // The reader's last steps touch the server's shared state; the next test's must not race them.
            if (server.readThread != null) {
                // The join is capped at five seconds so a stuck reader cannot hang the suite.
                server.readThread.join(5000);
            }
        }
        if (box != null) {
            box.close();
        }
        // Clears the shell hook, DeviceController and FileUtil root so the next test starts from
        // the same static state.
        ShadowShellExecutor.shell = null;
        DeviceController.instance = null;
        FileUtil.root = "";
    }

    // Copies one AP's fields into an ApBean with the given password, so the same AP can be tried
    // with a wrong password and then the right one.
    static Wifi6BoxOperApi.ApBean ap(WifiBoxStandIn.Ap ap, String password) {
        Wifi6BoxOperApi.ApBean bean = new Wifi6BoxOperApi.ApBean();
        bean.setApEssid(ap.essid);
        bean.setApPassword(password);
        bean.setApSecurityPolicy(ap.securityPolicy);
        bean.setApFrequency(ap.frequency);
        bean.setApMac(ap.bssid);
        bean.setApChannel(ap.channel);
        return bean;
    }

    @Test
    public void initScanConnectDestroy() throws Exception {
        // initWifiBox returns true before any box exists, and the box is built only after it
        // returns; the init report is awaited after that.
        assertTrue(Wifi6BoxOperApi.initWifiBox(cb));
        box = new WifiBoxStandIn(WifiBoxPdaManager.port, Arrays.asList(APS));
        assertEquals("init 135", cb.next("init"));

        assertTrue(Wifi6BoxOperApi.scanAp(cb));
        String scan = cb.next("scan");
        assertTrue(scan.startsWith("scan 177 "));
        // The report text after the "scan 177 " prefix is JSON: apNumber is 3 for the three APs,
        // and data[1] is lab-5g, so the order of APS is kept.
        JSONObject json = new JSONObject(scan.substring("scan 177 ".length()));
        assertEquals(3, json.getInt("apNumber"));
        assertEquals("lab-5g", json.getJSONArray("data").getJSONObject(1).getString("apEssid"));

        // connectAp returns true even for a wrong password; the outcome arrives later as a connect
        // report, and the box stays unlinked.
        assertTrue(Wifi6BoxOperApi.connectAp(ap(APS[1], "wrong"), cb));
        assertEquals("connect 115 用户名密码错误", cb.next("connect"));
        assertEquals(null, box.linkedBssid);

        assertTrue(Wifi6BoxOperApi.connectAp(ap(APS[1], "labpass"), cb));
        assertEquals("connect 114 ap连接成功", cb.next("connect"));
        assertEquals("aa:bb:cc:00:00:02", box.linkedBssid);
        // lastConnectJson holds what the box received for the lab-5g request, so networkMode and
        // apChannel are checked as sent.
        JSONObject sent = new JSONObject(box.lastConnectJson);
        assertEquals("0xC4", sent.getString("networkMode"));
        assertEquals("149", sent.getString("apChannel"));

        assertTrue(Wifi6BoxOperApi.destroyWifiBox(1, cb));
        assertEquals("destroy 134", cb.next("destroy"));
        // Destroy clears the manager instance, so tearDown skips its own destroy for this test.
        assertEquals(null, WifiBoxPdaManager.instance);
        // The handset's Ethernet was set for the box's network: 192.168.2.2/24 on eth0, gateway .1.
        assertTrue(commands.contains("busybox ifconfig eth0 192.168.2.2 netmask 255.255.255.0"));
        assertTrue(commands.contains("busybox route add default gw 192.168.2.1 dev eth0"));
    }

    @Test
    public void aLostBoxIsReportedToTheCallbackSetAndLaterRequestsAreRefused() throws Exception {
        Wifi6BoxOperApi.initWifiBox(cb);
        box = new WifiBoxStandIn(WifiBoxPdaManager.port, Arrays.asList(APS));
        cb.next("init 135");
        Recorder other = new Recorder();
        // setCallBack replaces the callback, so the disconnect caused by box.close is reported to
        // other and not to cb.
        Wifi6BoxOperApi.setCallBack(other);
        box.close();
        assertEquals("state 136 wifi6转接盒与pda断开连接", other.next("state"));

        // A scan after the link is lost is refused, and the refusal reaches the callback passed to
        // scanAp as the same state report.
        Wifi6BoxOperApi.scanAp(cb);
        assertEquals("state 136 wifi6转接盒与pda断开连接", cb.next("state"));
    }

    // A path relative to FileUtil.root, so the pin files land under the temporary directory.
    static final String PINS = "/sys/devices/soc.0/xt_dev.68/";

    @Test
    public void openAndStopPowerTheBoxAndLeaveItsServiceToDestroy() throws Exception {
        // The pin directory and the check file are created under a temporary root so openWifi6Box
        // and stopWifi6Box write real files.
        FileUtil.root = Files.createTempDirectory("wifi6").toString();
        new File(FileUtil.root, PINS).mkdirs();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        // The label property is overridden and DeviceController cleared, so the next lookup builds
        // a controller that sees this property.
        ShadowSystemProperties.override("pt.label", "ST-P005");
        DeviceController.instance = null;

        // Opening writes "1" to both pin files, and stopping writes "0" to xt_dsl_vbat_en.
        assertTrue(Wifi6BoxOperApi.openWifi6Box());
        assertEquals("1", FileUtil.readFile(PINS + "xt_dsl_vbat_en"));
        assertEquals("1", FileUtil.readFile(PINS + "xt_gpio_cpu2"));
        assertTrue(Wifi6BoxOperApi.initWifiBox(cb));
        assertTrue(Wifi6BoxOperApi.stopWifi6Box());
        assertEquals("0", FileUtil.readFile(PINS + "xt_dsl_vbat_en"));
        // Stopping leaves the service that initWifiBox made, so destroy still closes it.
        assertTrue(Wifi6BoxOperApi.destroyWifiBox(1, cb));
        assertEquals("destroy 134", cb.next("destroy"));
    }
}
