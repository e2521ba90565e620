/*
 * Tests the AP scan screen with the activity running under Robolectric and a WifiBoxStandIn
 * serving scans and connects on a free local port. setUp points WifiBoxPdaManager at that port and
 * starts the activity, and tearDown closes the box link and waits for it to finish. Every wait
 * goes through await, which pumps the main looper so that results posted from socket threads reach
 * the views. Three of the tests skip the socket and call the activity's callbacks directly.
 */
package com.ralvivan.wifiboxassistant.apfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.ralvivan.TcpSocketServer2;
import com.ralvivan.WifiBoxPdaManager;
import com.ralvivan.shadows.ShadowShellExecutor;
import com.ralvivan.standin.WifiBoxStandIn;
import com.ralvivan.support.openapi.Wifi6BoxOperApi;
import com.ralvivan.wifiboxassistant.R;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean.DataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The app's screen against the stand-in Wi-Fi box; the handset's shell commands go nowhere. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShellExecutor.class, instrumentedPackages = "com.ralvivan.ShellExecutor")
public class ScanApActivityTest {

    /**
     * The scan the box returns: name, password, security, BSSID, band, channel and signal, which
     * the row shows as "5.8GHz  149Ch" and "aa:bb:cc:00:00:02    -67". Index 1, lab-5g, is the one
     * scanPickAndConnect picks.
     */
    static final WifiBoxStandIn.Ap[] APS = {
            new WifiBoxStandIn.Ap("office", "secret123", "WPA/WPA2 PSK", "aa:bb:cc:00:00:01", "2.4", "6", "-48"),
            new WifiBoxStandIn.Ap("lab-5g", "labpass", "WPA/WPA2 PSK", "aa:bb:cc:00:00:02", "5.8", "149", "-67"),
            new WifiBoxStandIn.Ap("guest", "", "NONE", "aa:bb:cc:00:00:03", "2.4", "11", "-80"),
    };

    ActivityController<ScanApActivity> controller;
    ScanApActivity activity;
    WifiBoxStandIn box;

    @Before
    public void setUp() throws Exception {
        // Binding port 0 gets a free port, and closing the socket frees it again. The port must be
        // set before the activity is built, and the box in the test connects to the same value.
        try (ServerSocket s = new ServerSocket(0)) {
            WifiBoxPdaManager.port = s.getLocalPort();
        }
        // Each shell command returns an empty output list, so nothing runs on the host.
        ShadowShellExecutor.shell = cmd -> Collections.<String>emptyList();
        controller = Robolectric.buildActivity(ScanApActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        TcpSocketServer2 server = WifiBoxPdaManager.instance.client;
        // A one-element array, so the anonymous callback can set the flag that the await below
        // polls.
        final boolean[] closed = {false};
        Wifi6BoxOperApi.destroyWifiBox(1, new Wifi6BoxOperApi.WifiBoxUiCallback() {
            @Override public void initWifiBoxReport(int state) { }
            // Only the destroy report ends the wait; the other callbacks are ignored.
            @Override public void destroyWifiBoxReport(int state) { closed[0] = true; }
            @Override public void scanApReport(int state, String info) { }
            @Override public void connectApReport(int state, String info) { }
            @Override public void reportState(int state, String info) { }
        });
        await(() -> closed[0]);
        // The reader's last steps touch the server's shared state; the next test's must not race them.
        if (server.readThread != null) {
            // A join that times out after 5 s does not fail the test.
            server.readThread.join(5000);
        }
        // Only scanPickAndConnect opens a box; the other tests leave it null.
        if (box != null) {
            box.close();
        }
        ShadowShellExecutor.shell = null;
    }

    /**
     * Polls every 20 ms and idles the main looper between checks, so posted UI work runs. It fails
     * with "timed out" once 5 s pass without the condition holding. A condition that is already
     * true returns without idling.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    String tip() {
        return ((TextView) activity.findViewById(R.id.tip)).getText().toString();
    }

    @Test
    public void scanPickAndConnect() throws Exception {
        // The scan asked for at start is sent once the box links in.
        box = new WifiBoxStandIn(WifiBoxPdaManager.port, Arrays.asList(APS));
        // The box links in later than setup, so the three rows appear asynchronously.
        await(() -> activity.listView.getAdapter().getCount() == 3);
        assertEquals("搜到ap数：3", tip());
        assertFalse(activity.refreshLayout.isRefreshing());
        // A null convertView makes the adapter build a new row for position 1.
        View row = activity.adapter.getView(1, null, activity.listView);
        assertEquals("lab-5g", ((TextView) row.findViewById(R.id.ssid)).getText().toString());
        assertEquals("5.8GHz  149Ch", ((TextView) row.findViewById(R.id.frequency)).getText().toString());
        assertEquals("aa:bb:cc:00:00:02    -67", ((TextView) row.findViewById(R.id.apMac)).getText().toString());

        // Pick lab-5g, type the password in ApSettingDialog and connect.
        shadowOf(activity.listView).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("lab-5g", activity.connector.essidInput.getText().toString());
        activity.connector.passwordInput.setText("labpass");
        activity.connector.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 1 is marked linked only after the box accepts the connect, and the box records the
        // BSSID it was given.
        await(() -> activity.dataList.get(1).getLinked() == 1);
        assertEquals("aa:bb:cc:00:00:02", box.linkedBssid);
        assertEquals(activity.getString(R.string.key_ap_connect_success), ShadowToast.getTextOfLatestToast());
        assertEquals("已连接", ((TextView) activity.adapter.getView(1, null, activity.listView)
                .findViewById(R.id.connectState)).getText().toString());

        // A pull to refresh scans again; the box now reports lab-5g as linked.
        box.scanCount = 0;
        activity.refreshLayout.refresh();
        // Both are awaited: the box has received the scan, and the spinner is off after the
        // result.
        await(() -> box.scanCount == 1 && !activity.refreshLayout.isRefreshing());
        assertEquals(3, activity.dataList.size());
        assertEquals(1, activity.dataList.get(1).getLinked());
    }

    /**
     * Writes eight strings and an int in the order DataBean.CREATOR reads them, then rewinds to
     * position 0 before reading. The name and name + "-mac" differ per bean, and the other values
     * are fixed.
     */
    static DataBean bean(String essid) {
        Parcel p = Parcel.obtain();
        for (String s : new String[]{essid, "-50", "WPA/WPA2 PSK", essid + "-mac", "144Mbps", "2.4", "70/100", "6"}) {
            p.writeString(s);
        }
        p.writeInt(0);
        p.setDataPosition(0);
        DataBean b = DataBean.CREATOR.createFromParcel(p);
        p.recycle();
        return b;
    }

    @Test
    public void scanStatesClearAppendAndEnd() {
        // State 0 clears the list, 1 appends a batch and 2 ends the scan. Tracing it: clear,
        // append a and b, append c gives 3 rows, and the end puts that count in the tip.
        activity.onScanResult(Collections.<DataBean>emptyList(), 0);
        activity.onScanResult(Arrays.asList(bean("a"), bean("b")), 1);
        activity.onScanResult(Collections.singletonList(bean("c")), 1);
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.dataList.size());
        activity.onScanResult(Collections.<DataBean>emptyList(), 2);
        ShadowLooper.idleMainLooper();
        assertEquals("搜到ap数：3", tip());

        // A clear followed at once by an end leaves 0 rows.
        activity.onScanResult(Collections.<DataBean>emptyList(), 0);
        activity.onScanResult(Collections.<DataBean>emptyList(), 2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.dataList.size());
        // An empty scan ends as an error that invites a pull to retry.
        assertEquals("刚出了点小差" + activity.getString(R.string.key_downpush_refresh), tip());
        assertTrue(activity.refreshLayout.isEnabled());
    }

    @Test
    public void error136TurnsOffPullToRefresh() {
        // Code 136 is the only error tested; the tip adds a reconnect hint, pull to refresh is
        // switched off, and the message is toasted.
        activity.onScanError(136, "wifi6转接盒与pda断开连接");
        ShadowLooper.idleMainLooper();
        assertEquals("wifi6转接盒与pda断开连接退出重连", tip());
        assertFalse(activity.refreshLayout.isEnabled());
        assertEquals("wifi6转接盒与pda断开连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyOneRowIsLinked() {
        List<DataBean> beans = new ArrayList<>(Arrays.asList(bean("a"), bean("b"), bean("c")));
        activity.onScanResult(beans, 1);
        ShadowLooper.idleMainLooper();
        // selectedIndex is set to the same row before each onApSelected call. After rows 0 and
        // then 2 are picked, only row 2 stays linked.
        activity.selectedIndex = 0;
        activity.onApSelected(activity.dataList.get(0));
        activity.selectedIndex = 2;
        activity.onApSelected(activity.dataList.get(2));
        assertEquals(0, activity.dataList.get(0).getLinked());
        assertEquals(0, activity.dataList.get(1).getLinked());
        assertEquals(1, activity.dataList.get(2).getLinked());
        // connected and connectedBean are static, so they keep their values past this activity
        // instance.
        assertTrue(ScanApActivity.connected);
        assertEquals("c", ScanApActivity.connectedBean.getEssid());
    }
}
