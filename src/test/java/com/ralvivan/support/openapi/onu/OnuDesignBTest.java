/*
 * Checks ONUHelper on BoxBt against an ONU whose shell is set to TCAPI before power-on and GPON
 * init, which makes the configure object a RemoteOnuDevice2. The tests cover WAN create, modify
 * and delete with IPTV routing and binding; LOID, GPON and EPON authentication; TR-069 settings,
 * registration and ITMS identity; VoIP in SIP and H.248 modes; WLAN, WPS, terminals and the SFP
 * registration read; and optical, device-info and maintenance calls. Each check compares an API
 * result with the fields OnuStandIn holds.
 */
package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ralvivan.BluetoothConnection;
import com.ralvivan.BluetoothOnuHelper;
import com.ralvivan.BoxController;
import com.ralvivan.ModuleTypes;
import com.ralvivan.PonSession;
import com.ralvivan.RemoteOnuDevice2;
import com.ralvivan.standin.OnuStandIn;
import com.ralvivan.standin.SuperModuleStandIn;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ONUHelper on the BoxBt platform with an ONU running the tcapi/prolinecmd shell: the session
 * recognises design B and drives it through RemoteOnuDevice2.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuDesignBTest {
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
        Context context = RuntimeEnvironment.getApplication();
        helper = ONUHelper.getInstance(context, ONUHelper.Platform.BoxBt, "00:05:29:6A:10:01");
        assertTrue(helper.createChannel());
        BluetoothSocket socket = BluetoothConnection.instance.socket;
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        box = new SuperModuleStandIn(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()).start();
        onu = new OnuStandIn().attachTo(box);
        // The shell kind is set before powerOn and init, since init picks the device class from
        // what the ONU answers.
        onu.shell = OnuStandIn.Shell.TCAPI;
        assertTrue(helper.powerOn());
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
        onuApi = helper.getConfigure();
    }

    @After
    public void tearDown() {
        helper.destroyChannel();
        box.stop();
    }

    @Test
    public void wansAreCreatedModifiedAndDeleted() throws Exception {
        assertTrue(onuApi instanceof RemoteOnuDevice2);
        Wan wan = new Wan(Wan.ServiceModel.INTERNET, Wan.NetModel.PPPOE, Wan.VlanModel.TAG, 41);
        wan.setPppoe(new Wan.PPPoE("user1", "pw1"));
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.createWan(wan));
        List<Wan> wans = onuApi.getWans();
        assertEquals(1, wans.size());
        assertEquals(41, wans.get(0).getVlanID());
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, onuApi.createWan(wan));

        // modifyWan needs the index the ONU gave, so it is copied from getWans into the original
        // Wan. VLAN 42 then appears under that index as "42".
        wan.setIndex(wans.get(0).getIndex());
        wan.setVlanID(42);
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.modifyWan(wan));
        assertEquals("42", onu.wans.get(wan.getIndex()).get("Vlan"));

        // an IPTV WAN is created and routed
        Wan iptv = new Wan(Wan.ServiceModel.IPTV, Wan.NetModel.BRIDGE, Wan.VlanModel.UNTAG, 0);
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.createWan(iptv));
        // The IPTV WAN is expected under key "3". routed is the map held in onu.wans, so the Bind
        // value written later by setSimulationMode shows up in it.
        Map<String, String> routed = onu.wans.get("3");
        assertEquals("IPTV", routed.get("ServiceModel"));
        assertEquals("1", routed.get("Routing"));
        assertTrue(onuApi.setSimulationMode(OnuConst.SimulationMode.IPTV));
        assertEquals("1", routed.get("Bind"));

        // Deleting the modified INTERNET WAN leaves only the IPTV one, and a second delete returns
        // FAIL_WAN_NO_EXIST.
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.deleteWan(wan));
        assertEquals(1, onu.wans.size());
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, onuApi.deleteWan(wan));

        WanStatistics statistics = onuApi.getWanStatistics();
        // The WAN TX packet count must equal the counter the ONU keeps.
        assertEquals(onu.txPackets, statistics.getTxPackets());
    }

    @Test
    public void loidGponAndEponAuthentication() throws Exception {
        onu.oltLoids.put("ZJ10086", "1234");
        assertTrue(onuApi.setLoidAuthInfo(new LoidAuthInfo("ZJ10086", "1234")));
        assertEquals("1234", onuApi.getLoidAuthInfo().getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, onuApi.getLoidAuthStatus().getAuthStatus());

        assertTrue(onuApi.setGPONAuthInfo(new GponAuthInfo("HWTC1234ABCD", "pw")));
        assertEquals("HWTC1234ABCD", onuApi.getGPONAuthInfo().getSn());
        assertEquals("pw", onuApi.getGponPassword());
        // a serial the ONU refuses
        assertFalse(onuApi.setGPONAuthInfo(new GponAuthInfo("HWTC12", "pw")));
        // After the short serial is refused, the GPON status reads REG_OPERATION with the
        // register-auth flag true.
        GponAuthStatus status = onuApi.getGponAuthStatus();
        assertEquals(GponAuthStatus.RegStatus.REG_OPERATION, status.getRegStatus());
        assertTrue(status.getRegisterAuthState());

        // The EPON MAC is set and read back in colon form.
        assertTrue(onuApi.setEponAuthInfo(new EponAuthInfo("00:11:22:33:44:55")));
        assertEquals("00:11:22:33:44:55", onuApi.getEponAuthInfo().getMac());
    }

    @Test
    public void tr069ConfigAndRegistration() throws Exception {
        Tr069Config config = new Tr069Config();
        config.setUrl("http://127.0.0.1:9090/acs");
        config.setAcsUser("itms");
        config.setAcsPassword("itmspw");
        config.setRequestUser("req");
        config.setRequestPassword("reqpw");
        assertTrue(onuApi.setItmsConfig(config));
        assertEquals("http://127.0.0.1:9090/acs", onuApi.getItmsConfig().getUrl());
        // The ONU's save counter is sampled so the second, identical setItmsConfig can be shown to
        // cause no save.
        int saves = onu.saves;
        assertTrue(onuApi.setItmsConfig(config));
        assertEquals("an unchanged config is not written", saves, onu.saves);

        // The LOID has an empty password both in the OLT table and in the request.
        onu.oltLoids.put("ZJ10086", "");
        assertTrue(onuApi.setLoidAuthInfo(new LoidAuthInfo("ZJ10086", "")));
        assertEquals(Wan.ErrorNO.SUCCESS, onuApi.createWan(new Wan(Wan.ServiceModel.TR069, Wan.NetModel.DHCP, Wan.VlanModel.TAG, 46)));
        // The TR069 WAN is the first WAN here, stored under key "1".
        assertEquals("TR069", onu.wans.get("1").get("ServiceModel"));
        // After registering, the registration state is REGISTER_OK, and the ITMS status reads
        // REPORTED_SUCCESS and ITMS_ISSUED_SUCCESS.
        assertTrue(onuApi.register(new LoidAuthInfo("ZJ10086", "")));
        assertEquals(AcsRegStatus.REGISTER_STATE.REGISTER_OK, onuApi.getRegisterStatus().registerState);
        ItmsStatus itms = onuApi.getItmsStatus();
        assertEquals(ItmsStatus.InformState.REPORTED_SUCCESS, itms.getInformState());
        assertEquals(ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS, itms.getIssueResult());

        ItmsAuthInfo auth = new ItmsAuthInfo();
        auth.manufacturerOUI = "00E0FD";
        auth.serialNumber = "00E0FD-HG6201T-1";
        // setItmsAuthInfo fills modelName in the object it is given: from serial
        // "00E0FD-HG6201T-1" it takes "HG6201T", the part between the dashes.
        assertTrue(onuApi.setItmsAuthInfo(auth));
        assertEquals("00E0FD", onuApi.getItmsAuthInfo().manufacturerOUI);
        assertEquals("HG6201T", auth.modelName);
    }

    @Test
    public void voipSipAndH248() throws Exception {
        VoIP voip = new VoIP();
        voip.VoIPSIPProtocol = VoIPCommon.SIPProtocol.SIP;
        voip.VoIPBasicRegistrarServer = "127.0.0.1";
        voip.VoIPBasicRegistrarServerPort = 5070;
        voip.VoIPBasicSIPAuthenticationName = "8001";
        voip.VoIPBasicSIPPassword = "sippw";
        assertTrue(onuApi.setVoIP(voip));
        VoIP read = onuApi.getVoIP();
        assertEquals("127.0.0.1", read.getVoIPBasicRegistrarServer());
        assertEquals(5070, read.getVoIPBasicRegistrarServerPort());
        assertEquals("8001", read.getVoIPBasicSIPAuthenticationName());
        assertEquals(VoIPCommon.VoipStatus.up, onuApi.getVoipStatus());

        // The same VoIP object is switched to H248, and the controller, port and term count are
        // read back after a second write.
        voip.VoIPSIPProtocol = VoIPCommon.SIPProtocol.H248;
        voip.VoIPH248MGControler = "127.0.0.2";
        voip.VoIPH248MGPort = 2945;
        voip.VoIPH248EphemeralTermIDNum = 8;
        assertTrue(onuApi.setVoIP(voip));
        read = onuApi.getVoIP();
        assertEquals(VoIPCommon.SIPProtocol.H248, read.getVoIPSIPProtocol());
        assertEquals("127.0.0.2", read.getVoIPH248MGControler());
        assertEquals(2945, read.getVoIPH248MGPort());
        assertEquals(8, read.getVoIPH248EphemeralTermIDNum());
    }

    @Test
    public void wlanWpsTerminalsAndSfp() throws Exception {
        WlanInfo info = new WlanInfo();
        info.ssid = "lab";
        info.password = "12345678";
        info.authMode = "WPA2PSK";
        info.enable = true;
        // changeWlanInfo alters the entry added just before, so one WLAN remains and it has the
        // new SSID.
        assertTrue(onuApi.addWlanInfo(info));
        info.ssid = "lab2";
        assertTrue(onuApi.changeWlanInfo(info));
        List<WlanInfo> infos = onuApi.getWlanInfos();
        assertEquals(1, infos.size());
        assertEquals("lab2", infos.get(0).getSsid());

        assertTrue(onuApi.setWpsEnable(true));
        assertTrue(onuApi.getWpsEnable());
        assertTrue(onuApi.setWpsMode(true));
        assertTrue(onuApi.getWpsMode());

        Map<String, String> phone = new LinkedHashMap<>();
        phone.put("ip", "192.168.1.3");
        phone.put("mac", "AA:BB:CC:00:11:22");
        phone.put("vendor", "lab");
        phone.put("model", "phone");
        phone.put("url", "-");
        phone.put("wireless", "1");
        // A terminal with wireless "1" is listed both among devices and among wireless devices.
        // Turning the AP off empties the wireless list.
        onu.tnDevices.add(phone);
        assertEquals("192.168.1.3", onuApi.getTnDevices().get(0).ip);
        assertEquals(1, onuApi.getWirelessDevices().size());
        assertTrue(onuApi.setWlanApState(false));
        assertFalse(onuApi.getWlanApState());
        assertTrue(onuApi.getWirelessDevices().isEmpty());

        // With the default SFP mode the registration reads as ModuleType.Onu.
        assertEquals(ModuleTypes.ModuleType.Onu, onuApi.getRegistration());
        // a reply the parser cannot read ends in an IOException
        onu.sfpMode = "Olt";
        // fail() is reached only if getRegistration returns instead of throwing.
        try {
            onuApi.getRegistration();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void opticalStatisticsDeviceInfoAndMaintenance() throws Exception {
        // 20 dB of loss gives -17.7 and counts as optically connected; at 45 dB it does not.
        onu.fiberLossDb = 20.0;
        assertEquals(-17.7, Double.parseDouble(onuApi.getOpticalPower().getRxPower()), 0.001);
        assertTrue(onuApi.isOpticalConnected());
        assertEquals("41.5", onuApi.getOtherStatistics().getTemperature());
        onu.fiberLossDb = 45.0;
        assertFalse(onuApi.isOpticalConnected());

        // The device info reports GPON, and the operator reads CTCC.
        assertEquals(OnuConst.PonType.GPON, onuApi.getDeviceInfo().ponType);
        assertEquals(com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.Operator.CTCC, onuApi.getOperator());

        // After setEnabled(false), refresh returns false. Both reboot calls still return true, and
        // the ONU counts one reboot.
        assertTrue(onuApi.setEnabled(false));
        assertFalse(onuApi.refresh());
        assertTrue(onuApi.reboot());
        assertTrue(helper.reboot());
        assertEquals(1, onu.reboots);
    }
}
