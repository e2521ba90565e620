/*
 * Checks the RemoteOnuDevice path through ONUHelper on BoxBt. setUp wires the box and ONU as in
 * ONUHelperTest, sets the ONU's build stamp before power-on and GPON init, and asserts that the
 * configure object is a RemoteOnuDevice. The tests cover WAN create, list and delete with
 * generated names, LOID and GPON authentication with registration state, TR-069 settings with
 * optical and statistics readings, and area code, net mirror and reboot. One test builds a
 * PonSession directly over the same BluetoothConnection and gets a SenterOnuDevice.
 */
package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;

import com.ralvivan.BluetoothConnection;
import com.ralvivan.BluetoothOnuHelper;
import com.ralvivan.BoxController;
import com.ralvivan.NetMirrorConfig;
import com.ralvivan.PdaController;
import com.ralvivan.PonSession;
import com.ralvivan.RemoteOnuDevice;
import com.ralvivan.SenterOnuDevice;
import com.ralvivan.standin.OnuStandIn;
import com.ralvivan.standin.SuperModuleStandIn;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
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

/**
 * Design A through ONUHelper on BoxBt: an ONU whose firmware carries a yyMMdd_HHmm build stamp is
 * driven by RemoteOnuDevice, each operation a "sendcmd 71" line to the ONU stand-in's shell.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuDesignATest {
    private ONUHelper helper;
    private SuperModuleStandIn box;
    private OnuStandIn onu;
    private IConfigure onuApi;

    @Before
    public void setUp() {
        ONUHelper.singleton = null;
        BluetoothConnection.instance = null;
        BluetoothOnuHelper.deviceInfoTimeoutMillis = 2000;
        BoxController.replyTimeoutMillis = 2000;
        PonSession.probeTimeoutMillis = 1500;
        helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxBt, "00:05:29:6A:10:01");
        assertTrue(helper.createChannel());
        ShadowBluetoothSocket shadow = Shadow.extract((BluetoothSocket) BluetoothConnection.instance.socket);
        box = new SuperModuleStandIn(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()).start();
        onu = new OnuStandIn().attachTo(box);
        // The version is set before init, since the device class is chosen by init and checked
        // just after.
        onu.softwareVersion = "180612_1030";
        assertTrue(helper.powerOn());
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
        onuApi = helper.getConfigure();
        assertTrue(onuApi instanceof RemoteOnuDevice);
    }

    @After
    public void tearDown() {
        helper.destroyChannel();
        box.stop();
    }

    @Test
    public void wansAreCreatedListedWithTheirNamesAndDeleted() throws Exception {
        Wan internet = new Wan(Wan.ServiceModel.INTERNET, Wan.NetModel.PPPOE, Wan.VlanModel.TAG, 41);
        internet.setPppoe(new Wan.PPPoE("user1", "pw1"));
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.createWan(internet));
        // A TR069 DHCP WAN on VLAN 46 is added next to the INTERNET one, and re-adding INTERNET is
        // refused.
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.createWan(new Wan(Wan.ServiceModel.TR069, Wan.NetModel.DHCP, Wan.VlanModel.TAG, 46)));
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, onuApi.createWan(internet));

        ArrayList<Wan> wans = onuApi.getWans();
        assertEquals(2, wans.size());
        assertEquals(2, onuApi.getWanCount());
        assertEquals("user1", wans.get(0).getPppoe().getUser());
        assertEquals(Wan.ServiceModel.TR069, wans.get(1).getServiceModel());
        // The second WAN is named "2_TR069_R_VID_46"; the same TR069 WAN created first through
        // SenterOnuDevice below is "1_TR069_R_VID_46".
        assertEquals("2_TR069_R_VID_46", wans.get(1).getName());

        // Deleting leaves one WAN on the ONU, and deleting the same WAN again returns
        // FAIL_WAN_NO_EXIST.
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.deleteWan(internet));
        assertEquals(1, onu.wans.size());
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, onuApi.deleteWan(internet));
    }

    @Test
    public void loidAndGponAuthAndRegistration() throws Exception {
        LoidAuthInfo loid = new LoidAuthInfo("ZJ10086", "1234");
        assertTrue(onuApi.setLoidAuthInfo(loid));
        assertEquals("1234", onuApi.getLoidAuthInfo().getPassword());
        // register succeeds while the LOID is missing from the OLT table, so the registration
        // state is REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST. After the LOID is added, its auth status
        // reads SUCCESS.
        assertTrue(onuApi.register(loid));
        assertEquals(AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST, onuApi.getRegisterStatus().registerState);
        onu.oltLoids.put("ZJ10086", "1234");
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, onuApi.getLoidAuthStatus().getAuthStatus());

        assertTrue(onuApi.setGPONAuthInfo(new GponAuthInfo("1A2B3C4D", "pw9")));
        assertEquals("1A2B3C4D", onuApi.getGPONAuthInfo().getSn());
        assertEquals("pw9", onu.snPassword);
        // The serial "XYZ" is refused, and the ONU keeps the earlier "1A2B3C4D".
        assertFalse(onuApi.setGPONAuthInfo(new GponAuthInfo("XYZ", "pw9")));
        assertEquals("1A2B3C4D", onu.sn);
    }

    @Test
    public void tr069OpticalAndStatistics() throws Exception {
        // The first argument is stored as the ACS URL, and the fifth is read back as the request
        // password.
        assertTrue(onuApi.setItmsConfig(new Tr069Config("http://127.0.0.1:9090/acs", "itms", "itms1", "cpe", "cpe1")));
        assertEquals("http://127.0.0.1:9090/acs", onu.acsUrl);
        assertEquals("cpe1", onuApi.getItmsConfig().getRequestPassword());
        assertEquals(ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN, onuApi.getItmsStatus().getInformState());

        // With 20 dB of fiber loss the API reports -17.7 as RX power, "41.5" as temperature, a
        // nonzero TX packet count and "0" TCONTS.
        onu.fiberLossDb = 20.0;
        assertEquals(-17.7, Double.parseDouble(onuApi.getOpticalPower().getRxPower()), 0.001);
        assertEquals("41.5", onuApi.getOtherStatistics().getTemperature());
        assertTrue(onuApi.getWanStatistics().getTxPackets() > 0);
        assertEquals("0", onuApi.getLLIDReleated().TCONTS);
    }

    @Test
    public void theHandheldsOwnOnuIsDrivenBySenterOnuDevice() throws Exception {
        // A second PonSession shares the helper's BluetoothConnection and is given a new
        // PdaController; its device is SenterOnuDevice and writes to the same ONU.
        PonSession session = new PonSession(RuntimeEnvironment.getApplication(), BluetoothConnection.instance, new PdaController());
        assertEquals(OnuConst.ErrorNO.SUCCESS, session.getStatus());
        IConfigure senter = session.getSession().getDevice();
        assertTrue(senter instanceof SenterOnuDevice);
        assertTrue(senter.setLoidAuthInfo(new LoidAuthInfo("ZJ10086", "1234")));
        assertEquals("ZJ10086", onu.loid);
        assertEquals(Wan.ErrorNO.SUCCESS, senter.createWan(new Wan(Wan.ServiceModel.TR069, Wan.NetModel.DHCP, Wan.VlanModel.TAG, 46)));
        assertEquals("1_TR069_R_VID_46", senter.getWans().get(0).getName());
    }

    @Test
    public void areaCodeNetMirrorAndReboot() throws Exception {
        AreaCodeInfo area = new AreaCodeInfo();
        area.setAreaCode(AreaCodeInfo.AreaCode.HuNan);
        area.setOperator(AreaCodeInfo.Operator.CMCC);
        // HuNan with CMCC is accepted and read back as the area code.
        assertTrue(onuApi.isAreaCodeValid(area));
        assertEquals(AreaCodeInfo.AreaCode.HuNan, onuApi.getAreaCode().getAreaCode());

        NetMirrorConfig mirror = new NetMirrorConfig();
        mirror.enable = true;
        // Enabling the mirror sets the ONU's mapLan to "lan0".
        assertTrue(helper.setNetMirror(mirror));
        assertEquals("lan0", onu.mapLan);

        assertTrue(helper.reboot());
        assertEquals(1, onu.reboots);
    }
}
