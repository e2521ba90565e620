/*
 * Tests SuperModuleNetSetOpenApi against a module reached through ModuleLink: uplink setup, remote
 * AP scan and link state, the module AP switch, and the handset's Wi-Fi link to the module AP.
 * setUp opens the link, marks the module as powered and initialises it for SpeedProcess. Results
 * reach the callback on another thread as "state:message" strings, and next waits up to 3 s for
 * each one. Clearing the queue after init discards reports produced during setUp.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SuperModuleNetSetOpenApiTest {
    private ModuleLink link;
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    /**
     * State and message are joined so one string comparison checks both; a null message appears as
     * "null".
     */
    private final SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {
        @Override
        public void reportState(int resultState, String resultJsonMessage) {
            reports.add(resultState + ":" + resultJsonMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
        // Marked as powered before init because the speed process sends no power command.
        link.module.poweredOn = true;
        link.initModule(SuperModuleConst.ProcessEnum.SpeedProcess);
        reports.clear();
    }

    @After
    public void tearDown() {
        link.close();
    }

    private String next() throws InterruptedException {
        return reports.poll(3, TimeUnit.SECONDS);
    }

    @Test
    public void setNetWorkConfiguresTheModuleUplink() throws Exception {
        assertTrue(SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToDHCP(), callback));
        // Success is reported as "114:null", and the module records the mode that was applied:
        // "0xC2" after DHCP and "0xC1" after a static address.
        assertEquals("114:null", next());
        assertEquals("0xC2", link.module.networkMode);

        assertTrue(SuperModuleNetSetOpenApi.setNetWork(
                SuperModuleNetSetOpenApi.getParamToStaticIP("192.168.9.20", "255.255.255.0", "192.168.9.1", "192.168.9.1"), callback));
        assertEquals("114:null", next());
        assertEquals("0xC1", link.module.networkMode);
    }

    @Test
    public void rejectedConfigsReport115WithTheReason() throws Exception {
        // Each of the three rejected configs reports 115 with a reason text: a wrong PPPoE
        // password, an address octet of 300, and a WAN that is down.
        SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToPPPoe("pppoe01", "wrong"), callback);
        assertEquals("115:用户名密码错误", next());
        SuperModuleNetSetOpenApi.setNetWork(
                SuperModuleNetSetOpenApi.getParamToStaticIP("192.168.9.300", "255.255.255.0", "192.168.9.1", "192.168.9.1"), callback);
        assertEquals("115:参数配置有误", next());
        link.module.wanConnected = false;
        SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToDHCP(), callback);
        assertEquals("115:网络不通", next());
        // None of the rejected configs was applied, so networkMode remains null.
        assertNull(link.module.networkMode);
    }

    @Test
    public void remoteApScanListsTheApsThenEnds() throws Exception {
        SuperModuleNetSetOpenApi.scanRemoteApInfo(callback);
        String list = next();
        // A scan produces two 177 reports: the list, with apNumber 2 including Lab-5G, and then
        // one with apNumber 0 that ends it.
        assertTrue(list, list.startsWith("177:{\"apNumber\":2"));
        assertTrue(list, list.contains("Lab-5G"));
        assertTrue(next().startsWith("177:{\"apNumber\":0"));

        SuperModuleNetSetOpenApi.closeModule5G();
        // closeModule5G returns before the module switches the band off, so the test waits with
        // eventually; after that, the scan lists 1 AP and no Lab-5G.
        assertTrue(ModuleLink.eventually(() -> !link.module.band5GOn));
        SuperModuleNetSetOpenApi.scanRemoteApInfo(callback);
        String after = next();
        assertTrue(after, after.startsWith("177:{\"apNumber\":1") && !after.contains("Lab-5G"));
    }

    @Test
    public void remoteApLinkStateAndDetailFollowTheModule() throws Exception {
        // The reported link state follows the module's remoteApLinked flag; only when it is linked
        // does the detail report (91) carry the AP's ESSID.
        SuperModuleNetSetOpenApi.getRemoteApConnectState(callback);
        assertEquals("179:ApDisConnected", next());

        link.module.remoteApLinked = true;
        SuperModuleNetSetOpenApi.getRemoteApConnectState(callback);
        assertEquals("179:ApConnected", next());
        SuperModuleNetSetOpenApi.getConnectedRemoteApDetail(callback);
        String detail = next();
        assertTrue(detail, detail.startsWith("91:") && detail.contains("\"apEssid\":\"FTTH-AP\""));
    }

    @Test
    public void moduleApOpensAndCloses() throws Exception {
        // Each AP call returns true and the module's apOn flag follows it.
        assertTrue(SuperModuleNetSetOpenApi.closeModuleAp());
        assertFalse(link.module.apOn);
        assertTrue(SuperModuleNetSetOpenApi.openModuleAp());
        assertTrue(link.module.apOn);
    }

    @Test
    public void handsetWifiLinkToTheModuleAp() {
        Context context = RuntimeEnvironment.getApplication();
        // With Wi-Fi in Robolectric's default state the handset is not on the module AP, so
        // connect returns false and distroy returns true.
        assertFalse(SuperModuleNetSetOpenApi.connectSuperModuleAp(context));
        assertTrue(SuperModuleNetSetOpenApi.distroySuperModuleAp(context));

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on and the connection info is set to the module's SSID; then connect
        // and isConnectedAssignAp return true and distroy returns false.
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(SuperModuleNetSetOpenApi.getModuleApSsid());   // reported back in quotes
        shadowOf(wifi).setConnectionInfo(info);
        assertTrue(SuperModuleNetSetOpenApi.connectSuperModuleAp(context));
        assertTrue(SuperModuleNetSetOpenApi.isConnectedAssignAp(context));
        assertFalse(SuperModuleNetSetOpenApi.distroySuperModuleAp(context));
    }
}
