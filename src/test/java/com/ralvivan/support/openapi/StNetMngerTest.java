/*
 * Drives StNetMnger's static network calls on an ST-P009 with a given software version.
 * NetDaemonStandIn answers on the local socket, and ShadowShellExecutor routes shell commands to
 * the daemon. setUp sets a temporary FileUtil.root, clears the controller and sets both
 * properties. startDaemon must run before any call that needs the daemon, and tearDown stops it
 * and clears the shell hook. The notify callback queues what and arg1, and awaitEvent checks the
 * next event's what and returns its arg1, waiting up to 30 seconds. The tests cover card power
 * with a DHCP lease, static IP with a bad address, PPPoE with wrong and right passwords plus
 * traffic, and calls with no daemon.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.NetworkConfigManager;
import com.ralvivan.shadows.ShadowLocalServerSocket;
import com.ralvivan.shadows.ShadowShellExecutor;
import com.ralvivan.standin.NetDaemonStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Ethernet card, DHCP, static IP and PPPoE through StNetMnger on an ST327V5, whose driver asks
 * the network daemon (NetDaemonStandIn) over the local socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalServerSocket.class, ShadowLocalServerSocket.ShadowLocalSocket.class,
        ShadowShellExecutor.class}, instrumentedPackages = "com.ralvivan.ShellExecutor")
public class StNetMngerTest {
    private NetDaemonStandIn daemon;
    private final BlockingQueue<int[]> events = new LinkedBlockingQueue<>();
    // Only what and arg1 are kept, and arg2 and obj are dropped.
    private final IHandlerLikeNotify notify = (what, arg1, arg2, obj) -> events.add(new int[]{what, arg1});

    @Before
    public void setUp() throws Exception {
        FileUtil.root = Files.createTempDirectory("netd").toString();
        DeviceController.instance = null;
        ShadowSystemProperties.override("pt.label", "ST-P009");
        // Both properties are set before any DeviceController is built, since instance was just
        // cleared.
        ShadowSystemProperties.override("ro.software.version", "L4501903.03.00.CN");
    }

    @After
    public void tearDown() throws Exception {
        if (daemon != null) daemon.stop();
        ShadowShellExecutor.shell = null;
        DeviceController.instance = null;
        FileUtil.root = "";
    }

    private void startDaemon() throws Exception {
        daemon = NetDaemonStandIn.start("192.168.10.", "100.64.0.");
        // Shell commands issued by the code under test are answered by the daemon's shell method.
        ShadowShellExecutor.shell = daemon::shell;
    }

    /** The next event's arg1, checking its what. */
    private int awaitEvent(int what) throws InterruptedException {
        // A poll timeout gives null, which assertNotNull reports with the expected what in the
        // message.
        int[] event = events.poll(30, TimeUnit.SECONDS);
        assertNotNull("no event " + what, event);
        assertEquals(what, event[0]);
        return event[1];
    }

    @Test
    public void cardPowerAndDhcpLease() throws Exception {
        startDaemon();
        // Before enableNcard the card reads off and the MAC is empty. After it, the MAC matches
        // the daemon's.
        assertFalse(StNetMnger.getNCardState());
        assertEquals("", StNetMnger.getNetcardMAC());

        StNetMnger.enableNcard();
        assertTrue(StNetMnger.getNCardState());
        assertEquals(daemon.mac, StNetMnger.getNetcardMAC());
        // Enabled but without a lease, the card still has an empty IP.
        assertEquals("", StNetMnger.getNCardProp().getIP());

        assertTrue(StNetMnger.startDHCP(notify));
        // Event 163 with arg1 0 marks the finished DHCP lease, after which the card shows the
        // daemon's address, mask and gateway.
        assertEquals(0, awaitEvent(163));
        StNetCfgInfo info = StNetMnger.getNCardProp();
        assertEquals("192.168.10.100", info.getIP());
        assertEquals("255.255.255.0", info.getNetmask());
        assertEquals("192.168.10.1", info.getGateway());

        StNetMnger.disableNcard();
        // Disabling the card also clears its IP.
        assertFalse(StNetMnger.getNCardState());
        assertEquals("", StNetMnger.getNCardProp().getIP());
    }

    @Test
    public void staticIpIsSetOnTheCard() throws Exception {
        startDaemon();
        StNetMnger.setStaticIP(new StNetCfgInfo("192.168.20.5", "255.255.255.0", "192.168.20.1", "192.168.20.2", ""), notify);
        assertEquals(0, awaitEvent(164));
        StNetCfgInfo info = StNetMnger.getNCardProp();
        assertEquals("192.168.20.5", info.getIP());
        assertEquals("255.255.255.0", info.getNetmask());
        assertEquals("192.168.20.1", info.getGateway());

        StNetMnger.setStaticIP(new StNetCfgInfo("192.168.20.300", "255.255.255.0", "192.168.20.1", "", ""), notify);
        assertEquals(-1, awaitEvent(164));
        assertEquals("192.168.20.5", StNetMnger.getNCardProp().getIP());
    }

    @Test
    public void pppoeDialsWithTheRightAccountAndHangsUp() throws Exception {
        startDaemon();
        daemon.accounts.put("user1", "secret");
        StNetMnger.enableNcard();

        StNetMnger.startPPPoEDial("user1", "wrong", notify);
        // A wrong password gives arg1 equal to EXIT_AUTH_TOPEER_FAILED's ordinal, the state goes
        // back to NoDial, and no latest account is stored.
        assertEquals(NetworkConfigManager.ExitCode.EXIT_AUTH_TOPEER_FAILED.ordinal(), awaitEvent(162));
        assertEquals(DeviceController.DialState.NoDial.id, StNetMnger.getPPPoEState());
        assertNull(StNetMnger.getPPPoELatestAccount());

        StNetMnger.startPPPoEDial("user1", "secret", notify);
        assertEquals(0, awaitEvent(162));
        assertEquals(DeviceController.DialState.DialSuc.id, StNetMnger.getPPPoEState());
        StNetCfgInfo ppp = StNetMnger.getPPPoEProp();
        assertEquals("100.64.0.100", ppp.getIP());
        assertEquals("100.64.0.1", ppp.getGateway());
        assertEquals("100.64.0.2", ppp.getDNS1());
        // The latest account, name and password, is recorded only after a successful dial.
        assertEquals("user1", StNetMnger.getPPPoELatestAccount().userName);
        assertEquals("secret", StNetMnger.getPPPoELatestAccount().password);
        // The daemon's ppp0 counters are returned with the first entry as rx and the second as tx,
        // so 15360 and 2048.
        daemon.traffic.put("ppp0", new long[]{15360, 2048});
        StNetMnger.NetworkNodeTraffic traffic = StNetMnger.getNetworkNodeCurrentTraffic(StNetMnger.NetworkNode.ppp0);
        assertEquals(15360, traffic.rx);
        assertEquals(2048, traffic.tx);

        assertTrue(StNetMnger.stopPPPoEDial());
        assertEquals(DeviceController.DialState.NoDial.id, StNetMnger.getPPPoEState());
        assertEquals("", StNetMnger.getPPPoEProp().getIP());
        // After hang-up, ppp0 has no traffic entry and the call returns null.
        assertNull(StNetMnger.getNetworkNodeCurrentTraffic(StNetMnger.NetworkNode.ppp0));
    }

    @Test
    public void withoutTheDaemonNothingIsReachedAndFailuresAreReported() throws Exception {
        // Without startDaemon the DHCP start returns false at once. The dial reports -239 through
        // event 162, and the state stays NoDial.
        assertFalse(StNetMnger.startDHCP(notify));
        StNetMnger.startPPPoEDial("user1", "secret", notify);
        assertEquals(-239, awaitEvent(162));
        assertEquals(DeviceController.DialState.NoDial.id, StNetMnger.getPPPoEState());
    }
}
