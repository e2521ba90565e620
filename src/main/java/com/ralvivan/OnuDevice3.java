/*
 * Drives an ONU device through a CommandChannel: setListener stores the channel and registers one
 * command object per OnuCommandType, and the operations then look up a registered request by its
 * OnuCommandType ordinal, execute it, and cast the result to the expected type. Most operations
 * call the base-class method first and then talk to the device. Operations that apply to one PON
 * type read DeviceState's PON type to decide whether to run. Several reads combine two or more
 * command results, and modifyWan deletes a WAN and then recreates it, so setListener must run
 * before any of them.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;
import java.util.ArrayList;

public final class OnuDevice3 extends OnuBaseDevice {

    /**
     * Set only by setListener. It stays null until then, so every command-backed method would
     * throw NullPointerException if called earlier.
     */
    public CommandChannel commandChannel;

    public OnuDevice3(Context context, PlatformControllerFactory.PlatformController platformController) {
        super(context, platformController);
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_HEARTBEAT.ordinal());
        return (Boolean) commandChannel.execute(request);
    }

    @Override
    public boolean save() throws IOException, InterruptedException {
        super.save();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_REBOOT.ordinal());
        return (Boolean) commandChannel.execute(request);
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // The duplicate check runs against a fresh device listing, so a repeated service model
        // never reaches the device.
        if (hasSameServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO errorNO = (Wan.ErrorNO) commandChannel.execute(request, wan);
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            ArrayList<Wan> wans = getWans();
            // Even after the device reports SUCCESS, a null or empty reload is reported as FAIL.
            if (wans == null || wans.size() == 0) {
                return Wan.ErrorNO.FAIL;
            }
            // Only the first WAN with a matching service model is passed to the base class. If
            // none matches, the base is never called, yet SUCCESS is still returned.
            for (Wan tmp : wans) {
                if (tmp.getServiceModel() == wan.getServiceModel()) {
                    super.createWan(tmp);
                    break;
                }

            }
        }
        return errorNO;

    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        super.deleteWan(wan);
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_DEL_WAN_INSTANCE.ordinal());
        Boolean deleted = (Boolean) commandChannel.execute(request, wan.getInterfaceName());
        return deleted ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL;
    }

    @Override
    public boolean commit() throws IOException, InterruptedException {
        super.commit();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_RESET.ordinal());
        commandChannel.execute(request);
        Thread.sleep(5000);
        return true;
    }

    @Override
    public void setListener(CommandChannel channel) {
        if (channel != null) {
            this.commandChannel = channel;
            new HeartbeatCommand().sendCommand(channel);
            new RebootCommand().sendCommand(channel);
            new ResetCommand().sendCommand(channel);
            new GetDeviceInfoCommand().sendCommand(channel);
            new GetOpticalStateCommand().sendCommand(channel);
            new GetOpticalPowerCommand().sendCommand(channel);
            new GetOtherLinkStateCommand().sendCommand(channel);
            new GetLanModeCommand().sendCommand(channel);
            new SetLanModeCommand().sendCommand(channel);
            new GetItmsInfoCommand().sendCommand(channel);
            new GetTr069StatusCommand().sendCommand(channel);
            new GetTr069OuiSnCommand().sendCommand(channel);
            new SetTr069OuiCommand().sendCommand(channel);
            new SetTr069SnCommand().sendCommand(channel);
            new GetLoidAuthInfoCommand().sendCommand(channel);
            new GetLoidAuthStateCommand().sendCommand(channel);
            new SetLoidCommand().sendCommand(channel);
            new SetLoidPasswordCommand().sendCommand(channel);
            new Tr069AcsInfoCommand().sendCommand(channel);
            new GetTr069RequestInfoCommand().sendCommand(channel);
            new SetAcsRegisterCommand().sendCommand(channel);
            new GetWanIndexCommand().sendCommand(channel);
            new GetWanInstanceCommand().sendCommand(channel);
            new DeleteWanInstanceCommand().sendCommand(channel);
            new GetMacCommand().sendCommand(channel);
            new SetMacCommand().sendCommand(channel);
            new WanCommandBuilder().sendCommand(channel);
            new GetEponAuthStatusCommand().sendCommand(channel);
            new GetPonMacStatCommand().sendCommand(channel);
            new GetSnPrefixCommand().sendCommand(channel);
            new SetSnPrefixCommand().sendCommand(channel);
            new GetSnCommand().sendCommand(channel);
            new SetSnCommand().sendCommand(channel);
            new GetSnPasswordCommand().sendCommand(channel);
            new SetSnPasswordCommand().sendCommand(channel);
            new GetGponAuthStatusCommand().sendCommand(channel);
            new GetGemStatCommand().sendCommand(channel);
            new SetTr069AcsInfoCommand().sendCommand(channel);
            new SetTr069RequestInfoCommand().sendCommand(channel);
            new GetLoidCommand().sendCommand(channel);
            new GetLoidPasswordCommand().sendCommand(channel);
            new GetTr069OuiCommand().sendCommand(channel);
            new GetTr069SnCommand().sendCommand(channel);
            new GetPonTypeCommand().sendCommand(channel);
            new SetPonTypeCommand().sendCommand(channel);
            new GetWanStatusCommand().sendCommand(channel);
            new GetLanStatusCommand().sendCommand(channel);
            new GetVersionCommand().sendCommand(channel);
            new SetWanInstanceCommand().sendCommand(channel);
            new GetRegisterStatusCommand().sendCommand(channel);
        }

    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_DEVICE_INFO.ordinal());
        return (DeviceInfo) commandChannel.execute(request);
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.E_GET_MAC.ordinal());
        String mac = (String) commandChannel.execute(request);
        return new EponAuthInfo(mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        super.getEponAuthStatus();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) commandChannel.execute(request);
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        super.getGPONAuthInfo();
        CommandRequest snPrefixRequest = commandChannel.getRequest(OnuCommandType.G_GET_SN_PREFIX.ordinal());
        String prefix = (String) commandChannel.execute(snPrefixRequest);

        CommandRequest snSuffixRequest = commandChannel.getRequest(OnuCommandType.G_GET_SN.ordinal());
        String suffix = (String) commandChannel.execute(snSuffixRequest);

        CommandRequest snPassRequest = commandChannel.getRequest(OnuCommandType.G_GET_SN_PWD.ordinal());
        String password = (String) commandChannel.execute(snPassRequest);

        return new GponAuthInfo(prefix + suffix, password);
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        super.getGponAuthStatus();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.G_GET_AUTHSTATUS.ordinal());
        return (GponAuthStatus) commandChannel.execute(request);
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_ITMS_INFO.ordinal());
        ItmsAuthInfo info = (ItmsAuthInfo) commandChannel.execute(request);

        CommandRequest ouiSnRequest = commandChannel.getRequest(OnuCommandType.EG_GET_TR069_OUISN.ordinal());
        ItmsAuthInfo ouiSnInfo = (ItmsAuthInfo) commandChannel.execute(ouiSnRequest);

        info.serialNumber = ouiSnInfo.serialNumber;
        info.manufacturerOUI = ouiSnInfo.manufacturerOUI;

        return info;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_TR069ACS_INFO.ordinal());
        Tr069Config tr069Config = (Tr069Config) commandChannel.execute(request);

        CommandRequest requestUserRequest = commandChannel.getRequest(OnuCommandType.EG_GET_TR069REQUEST_INFO.ordinal());
        Tr069Config tr069Config2 = (Tr069Config) commandChannel.execute(requestUserRequest);

        tr069Config.setRequestUser(tr069Config2.getRequestUser());
        tr069Config.setRequestPassword(tr069Config2.getRequestPassword());

        return tr069Config;
    }

    @Override
    public boolean setItmsConfig(Tr069Config config) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_TR069_STATUS.ordinal());
        return (ItmsStatus) commandChannel.execute(request);
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_LOID_AUTH_INFO.ordinal());
        return (LoidAuthInfo) commandChannel.execute(request);
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_LOID_AUTH_STATE.ordinal());
        return (LoidAuthStatus) commandChannel.execute(request);
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_OPTICAL_POWER.ordinal());
        return (OpticalPower) commandChannel.execute(request);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_LANMODE.ordinal());
        return (OnuConst.SimulationMode) commandChannel.execute(request);
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_WAN_INDEX.ordinal());
        ArrayList<String> list = (ArrayList<String>) commandChannel.execute(request);

        ArrayList<Wan> wans = new ArrayList<Wan>();
        CommandRequest detailRequest = commandChannel.getRequest(OnuCommandType.EG_GET_WAN_INSTANCE.ordinal());

        for (String indexString : list) {
            Wan wan = (Wan) commandChannel.execute(detailRequest, indexString);
            if (wan != null) {
                wans.add(wan);
            }
        }
        return wans;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        return null;
    }

    @Override
    public boolean isConfigRequired(AreaCodeInfo areaCodeInfo) {
        return false;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_OPTICAL_STATE.ordinal());
        return (Boolean) commandChannel.execute(request);
    }

    @Override
    public boolean start() throws IOException, InterruptedException {
        return super.start();
    }

    @Override
    public int getWanCount() {
        return 100;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO ret = deleteWan(wan);
        if (ret == Wan.ErrorNO.SUCCESS) {
            return createWan(wan);
        }
        return ret;

    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);
        return true;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        boolean isGpon = DeviceState.getInstance().getPonType() == OnuConst.PonType.GPON;
        CommandRequest request = commandChannel.getRequest((isGpon ? OnuCommandType.G_GET_GEMSTAT_INFO : OnuCommandType.E_GET_PON_MAC_STAT).ordinal());
        return (WanStatistics) commandChannel.execute(request);
    }

    @Override
    public boolean register(LoidAuthInfo info) throws IOException, InterruptedException {
        super.register(info);
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_SET_ACS_REGISTE.ordinal());
        boolean result = (Boolean) commandChannel.execute(request, info);
        return result;
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        super.setEponAuthInfo(eponAuthInfo);
        if (DeviceState.getInstance().getPonType() == OnuConst.PonType.GPON) {
            return true;
        }
        CommandRequest request = commandChannel.getRequest(OnuCommandType.E_SET_MAC.ordinal());
        return (Boolean) commandChannel.execute(request, eponAuthInfo.getMac());
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(gponAuthInfo);
        String sn = gponAuthInfo.getSn();
        String pass = gponAuthInfo.getPassword();

        String snPrefix = sn.substring(0, 4);
        String snSuffix = sn.substring(4);

        CommandRequest prefixRequest = commandChannel.getRequest(OnuCommandType.G_SET_SN_PREFIX.ordinal());
        Boolean result1 = (Boolean) commandChannel.execute(prefixRequest, snPrefix);

        CommandRequest suffixRequest = commandChannel.getRequest(OnuCommandType.G_SET_SN.ordinal());
        Boolean result2 = (Boolean) commandChannel.execute(suffixRequest, snSuffix);

        // A null or empty password is not sent, which leaves the device's password as it was. The
        // result then depends only on the two SN writes.
        if (TextUtils.isEmpty(pass)) {
            return result1 && result2;
        }

        CommandRequest psdRequest = commandChannel.getRequest(OnuCommandType.G_SET_SN_PWD.ordinal());
        Boolean result3 = (Boolean) commandChannel.execute(psdRequest, pass);
        return result1 && result2 && result3;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(itmsAuthInfo.hardwareVersion) || TextUtils.isEmpty(itmsAuthInfo.softwareVersion) || TextUtils.isEmpty(itmsAuthInfo.modelName)) {
            ItmsAuthInfo itmsAuthInfo1 = getItmsAuthInfo();
            itmsAuthInfo.hardwareVersion = itmsAuthInfo1.hardwareVersion;
            itmsAuthInfo.softwareVersion = itmsAuthInfo1.softwareVersion;
            itmsAuthInfo.modelName = itmsAuthInfo1.modelName;
        }
        super.setItmsAuthInfo(itmsAuthInfo);
        String oui = itmsAuthInfo.manufacturerOUI;
        String sn = itmsAuthInfo.serialNumber;
        // Returns false without writing anything to the device when OUI or SN is empty, even
        // though the base was already updated.
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(sn)) {
            return false;
        }

        CommandRequest ouiRequest = commandChannel.getRequest(OnuCommandType.EG_SET_TR069_OUI.ordinal());
        Boolean ouiResult = (Boolean) commandChannel.execute(ouiRequest, oui);
        // The SN is written only after the OUI write succeeds. A failed OUI write returns false
        // and leaves the SN untouched.
        if (ouiResult) {
            CommandRequest snRequest = commandChannel.getRequest(OnuCommandType.EG_SET_TR069_SN.ordinal());
            Boolean snResult = (Boolean) commandChannel.execute(snRequest, sn);
            return snResult;
        } else {
            return false;
        }
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {

        super.setLoidAuthInfo(loidAuthInfo);
        String loid = loidAuthInfo.getLoid();
        String pass = loidAuthInfo.getPassword();

        CommandRequest loidRequest = commandChannel.getRequest(OnuCommandType.EG_SET_LOID.ordinal());
        boolean rLoid = (Boolean) commandChannel.execute(loidRequest, loid);
        boolean rPass = true;
        if (!TextUtils.isEmpty(pass)) {
            CommandRequest passRequest = commandChannel.getRequest(OnuCommandType.EG_SET_LOID_PWD.ordinal());
            rPass = (Boolean) commandChannel.execute(passRequest, pass);
        }
        return rLoid && rPass;

    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException {
        super.setSimulationMode(mode);
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_SET_LANMODE.ordinal());
        return (Boolean) commandChannel.execute(request, mode);
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();

        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_ITMS_INFO.ordinal());
        ItmsAuthInfo info = (ItmsAuthInfo) commandChannel.execute(request);

        if (info.modelName.contains("X460")) {
            return OnuConst.PonType.EPON;
        } else {
            return OnuConst.PonType.GPON;
        }

    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        CommandRequest request = commandChannel.getRequest(OnuCommandType.EG_GET_OTHER_LINK_STATE.ordinal());
        return (OtherStatistics) commandChannel.execute(request);
    }
}
