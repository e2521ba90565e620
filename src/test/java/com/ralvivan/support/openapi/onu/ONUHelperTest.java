/*
 * Runs ONUHelper on the BoxBt platform over Robolectric's Bluetooth socket. setUp clears the
 * singletons, shortens the timeouts and creates the channel, and only then wires
 * SuperModuleStandIn to the shadow socket's sink and feeder and attaches OnuStandIn. Each test
 * powers on and inits, then checks what the helper returns against OnuStandIn's fields. The cases
 * cover normal operations, an ACS password with a colon, a missing second DNS, a broken link, an
 * unknown shell, an unsupported PON type, and a silent box or shell.
 */
package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ralvivan.BluetoothConnection;
import com.ralvivan.BluetoothOnuHelper;
import com.ralvivan.BoxCommand;
import com.ralvivan.BoxController;
import com.ralvivan.PonSession;
import com.ralvivan.standin.OnuStandIn;
import com.ralvivan.standin.SuperModuleStandIn;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ONUHelper on the BoxBt platform: the box stand-in on the Robolectric Bluetooth socket relays
 * power, telnet and command-line frames to the ONU stand-in's shell.
 */
@RunWith(RobolectricTestRunner.class)
public class ONUHelperTest {
    /**
     * Passed to getInstance in setUp and again when the helper is recreated after destroy.
     */
    private static final String BOX_MAC = "00:05:29:6A:10:01";

    private ONUHelper helper;
    private SuperModuleStandIn box;
    private OnuStandIn onu;

    @Before
    public void setUp() {
        // Without clearing these statics, getInstance could return a helper bound to an earlier
        // test's socket.
        ONUHelper.singleton = null;
        BluetoothConnection.instance = null;
        // Short timeouts in milliseconds keep the failure cases (silent box, EPON timeout) to a
        // few seconds.
        BluetoothOnuHelper.deviceInfoTimeoutMillis = 2000;
        BoxController.replyTimeoutMillis = 2000;
        PonSession.probeTimeoutMillis = 1500;
        Context context = RuntimeEnvironment.getApplication();
        helper = ONUHelper.getInstance(context, ONUHelper.Platform.BoxBt, BOX_MAC);
        assertTrue(helper.createChannel());
        // The Bluetooth socket exists only after createChannel has succeeded, which is why the box
        // is wired up after that call.
        BluetoothSocket socket = BluetoothConnection.instance.socket;
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        // The box reads what the helper writes into the sink and answers through the feeder.
        box = new SuperModuleStandIn(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()).start();
        onu = new OnuStandIn().attachTo(box);
    }

    @After
    public void tearDown() {
        helper.destroyChannel();
        box.stop();
    }

    @Test
    public void channelPowerInitAndOperationsReachTheOnuShell() throws Exception {
        assertTrue(helper.isChannelConnected());
        final List<BoxCommand.DeviceInfo2> infos = new ArrayList<>();
        // Every device-info callback is collected; after one init exactly one entry is expected,
        // carrying the box's MAC.
        helper.setCallback(infos::add);

        assertTrue(helper.powerOn());
        assertTrue(onu.powered);
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
        assertEquals(1, infos.size());
        assertEquals(box.mac, infos.get(0).getMac());

        IConfigure onuApi = helper.getConfigure();
        // The LOID is put into the OLT table before it is set; the test then checks onu.loid and
        // reads the password back through the API.
        onu.oltLoids.put("ZJ10086", "1234");
        assertTrue(onuApi.setLoidAuthInfo(new LoidAuthInfo("ZJ10086", "1234")));
        assertEquals("ZJ10086", onu.loid);
        assertEquals("1234", onuApi.getLoidAuthInfo().getPassword());

        Wan wan = new Wan(Wan.ServiceModel.INTERNET, Wan.NetModel.PPPOE, Wan.VlanModel.TAG, 41);
        wan.setPppoe(new Wan.PPPoE("user1", "pw1"));
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.createWan(wan));
        ArrayList<Wan> wans = onuApi.getWans();
        assertEquals(1, wans.size());
        assertEquals(41, wans.get(0).getVlanID());
        assertEquals("user1", wans.get(0).getPppoe().getUser());
        // Creating the same INTERNET WAN a second time is refused with
        // FAIL_SERVICE_MODE_ALREADY_EXISTED.
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, onuApi.createWan(wan));

        onu.fiberLossDb = 20.0;
        OpticalPower power = onuApi.getOpticalPower();
        assertEquals(-17.7, Double.parseDouble(power.getRxPower()), 0.001);

        // reboot is counted once by the ONU, and reset empties its WANs and sets its LOID to "".
        assertTrue(helper.reboot());
        assertEquals(1, onu.reboots);
        assertTrue(helper.reset());
        assertTrue(onu.wans.isEmpty());
        assertEquals("", onu.loid);

        assertTrue(helper.destroy());
        assertFalse(onu.powered);
        // After destroy the helper is fetched again with the same MAC, and power-on and GPON init
        // succeed again on the same box.
        helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxBt, BOX_MAC);
        assertTrue(helper.powerOn());
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
    }

    @Test
    public void anAcsPasswordWithAColonIsReadWhole() throws Exception {
        assertTrue(helper.powerOn());
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
        onu.acsUrl = "http://acs.example:7547/acs";
        onu.acsUser = "itms";
        // Both the URL and the password contain colons, and the full "itms:2024" must come back as
        // the password.
        onu.acsPassword = "itms:2024";
        Tr069Config config = helper.getConfigure().getItmsConfig();
        assertEquals("http://acs.example:7547/acs", config.getUrl());
        assertEquals("itms:2024", config.getAcsPassword());
    }

    @Test
    public void aStaticWanWithoutASecondDnsGetsThePlaceholder() throws Exception {
        assertTrue(helper.powerOn());
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
        Wan wan = new Wan(Wan.ServiceModel.INTERNET, Wan.NetModel.STATIC, Wan.VlanModel.TAG, 41);
        wan.setNetInfo(new Wan.NetInfo("10.20.0.2", "255.255.255.0", "10.20.0.1", "10.20.0.1", null));
        assertEquals(Wan.ErrorNO.SUCCESS, helper.getConfigure().createWan(wan));
        assertEquals("0.0.0.0", onu.wans.values().iterator().next().get("DNS2"));
    }

    @Test
    public void aBrokenLinkReachesTheStateListener() throws Exception {
        final CountDownLatch broken = new CountDownLatch(1);
        helper.setOnuStateListener((e, id) -> broken.countDown());
        ShadowBluetoothSocket shadow = Shadow.extract(BluetoothConnection.instance.socket);
        // Closing the sink makes the helper's writes fail, so powerOn returns false and the state
        // listener must fire within five seconds.
        shadow.getOutputStreamSink().close();
        assertFalse(helper.powerOn());
        assertTrue(broken.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void anOnuWithAnUnknownShellIsNotRecognised() {
        // With Shell.NONE the ONU still powers on, but init cannot recognise it and returns
        // FAIL_RECOGNISE_ERROR.
        onu.shell = OnuStandIn.Shell.NONE;
        assertTrue(helper.powerOn());
        assertEquals(OnuConst.ErrorNO.FAIL_RECOGNISE_ERROR, helper.init(OnuConst.PonType.GPON));
    }

    @Test
    public void aPonTypeTheModelCannotRunEndsInATimeout() {
        assertTrue(helper.powerOn());
        // EPON init on the default model ends in FAIL_INIT_TIMEOUT; with modelName "X460" and the
        // singleton cleared, EPON init on the same helper succeeds.
        assertEquals(OnuConst.ErrorNO.FAIL_INIT_TIMEOUT, helper.init(OnuConst.PonType.EPON));
        onu.modelName = "X460";
        ONUHelper.singleton = null;
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.EPON));
    }

    @Test
    public void aSilentBoxOrShellFailsInit() {
        assertTrue(helper.powerOn());
        // A silent box gives FAIL_BOX_BOOT_ERROR1, while a responsive box with a muted ONU gives
        // FAIL_RECOGNISE_ERROR, so the two silences are told apart.
        box.silent = true;
        assertEquals(OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR1, helper.init(OnuConst.PonType.GPON));
        box.silent = false;
        onu.mute = true;
        assertEquals(OnuConst.ErrorNO.FAIL_RECOGNISE_ERROR, helper.init(OnuConst.PonType.GPON));
    }
}
