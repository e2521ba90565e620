/*
 * Checks the handset's own network helpers for Wi-Fi, mobile data, location modes, PPP traffic,
 * LAN speed and MIMO power, with no module link involved. setUp points FileUtil.root at a fresh
 * temporary directory containing sys/senter_ctrl and proc/net, so the paths the helpers read and
 * write, such as /proc/net/dev, land under it. It also clears DeviceController.instance and sets
 * pt.label, so the next controller lookup starts over. tearDown clears the instance again and
 * resets the root to the empty string.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.com.senter.system.framework.st327.os51.GpsTools;

@RunWith(RobolectricTestRunner.class)
public class HandsetNetworkTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        FileUtil.root = Files.createTempDirectory("net").toString();
        new File(FileUtil.root, "sys/senter_ctrl").mkdirs();
        new File(FileUtil.root, "proc/net").mkdirs();
        DeviceController.instance = null;
        ShadowSystemProperties.override("pt.label", "ST-P009");
    }

    @After
    public void tearDown() {
        DeviceController.instance = null;
        FileUtil.root = "";
    }

    @Test
    public void wifiRadioFollowsOpenAndClose() {
        assertTrue(StWifiManager.openWifi(context));
        // checkWifiState reports the radio state left by the preceding open or close.
        assertTrue(StWifiManager.checkWifiState(context));
        assertTrue(StWifiManager.closeWifi(context));
        assertFalse(StWifiManager.checkWifiState(context));
    }

    @Test
    public void dataConnectionIsSwitchedByBroadcast() {
        StDataConnectionManager.openDataConnection(context);
        StDataConnectionManager.closeDataConnection(context);
        // Data switching is done by sending broadcasts, which are read back from the application's
        // shadow in the order they were sent, open first.
        List<Intent> sent = Shadows.shadowOf((android.app.Application) context).getBroadcastIntents();
        assertEquals("senter.system.action.CHANGE_DATA_STATE", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("ENABLE", false));
        // The close broadcast's ENABLE extra is false; the default of true makes the check fail if
        // the extra is missing.
        assertFalse(sent.get(1).getBooleanExtra("ENABLE", true));
    }

    @Test
    public void locationModeSetsProviders() {
        StLocationManager.locationSwitch(context, StLocationManager.ILocationSwitch.Mode.BatterySaving);
        // BatterySaving leaves GPS off and turns network location on, and SensorsOnly then turns
        // GPS on.
        assertFalse(GpsTools.getInstance().isGpsOn());
        assertTrue(GpsTools.getInstance().isNetworkLocationOn());
        StLocationManager.locationSwitch(context, StLocationManager.ILocationSwitch.Mode.SensorsOnly);
        assertTrue(GpsTools.getInstance().isGpsOn());
    }

    @Test
    public void sensorsOnlyTurnsNetworkLocationOff() {
        StLocationManager.locationSwitch(context, StLocationManager.ILocationSwitch.Mode.HighAccuracy);
        // Going from HighAccuracy to SensorsOnly must turn network location off as well as keeping
        // GPS on.
        StLocationManager.locationSwitch(context, StLocationManager.ILocationSwitch.Mode.SensorsOnly);
        assertTrue(GpsTools.getInstance().isGpsOn());
        assertFalse(GpsTools.getInstance().isNetworkLocationOn());
    }

    @Test
    public void pppTrafficComesFromProcNetDev() throws Exception {
        // While /proc/net/dev does not exist, the traffic is null.
        assertNull(StNetMnger.getPPPoECurrentTraffic());
        // Only the ppp0 line is read. Its first column, 1000, is the received byte count, and its
        // ninth column, 2000, is the sent byte count; the eth0 line does not affect the result.
        FileUtil.writeFile("Inter-|   Receive\n  eth0: 5 1 0 0 0 0 0 0 6 1 0 0 0 0 0 0\n"
                + "  ppp0: 1000 10 0 0 0 0 0 0 2000 20 0 0 0 0 0 0\n", "/proc/net/dev");
        StNetMnger.PPPoETraffic traffic = StNetMnger.getPPPoECurrentTraffic();
        assertEquals(1000, traffic.getRxByByte());
        assertEquals(2000, traffic.getTxByByte());
    }

    @Test
    public void lanSpeedAndMimoUseTheirNodes() {
        StNetMnger.setSpeed(StNetMnger.SPEED_1000_FULL_DUPLEX);
        // setSpeed writes nothing while the 9897_mode node does not exist.
        assertFalse(new File(FileUtil.root, "sys/senter_ctrl/9897_mode").exists());
        FileUtil.writeFile("0", "/sys/senter_ctrl/9897_mode");
        StNetMnger.setSpeed(StNetMnger.SPEED_100_FULL_DUPLEX);
        // Once the node exists, choosing 100 Mbit full duplex writes 3 to it.
        assertEquals("3", FileUtil.readFile("/sys/senter_ctrl/9897_mode"));

        assertFalse(StNetMnger.isMimoPowered(context));
        FileUtil.writeFile("1", "/sys/senter_ctrl/wifi_pwr_en");
        // MIMO power is read from wifi_pwr_en: false while the node is absent, true once it holds
        // 1.
        assertTrue(StNetMnger.isMimoPowered(context));
    }
}
