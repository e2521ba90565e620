/*
 * Drives a remote optical network unit through a command channel. Almost every operation fetches a
 * request from the channel by a CommandType ordinal, executes it with any arguments, and casts the
 * reply to the expected type. Some getters merge several replies into one bean, and several
 * setters send a chain of commands ending in a commit or save-to-database step. setListener must
 * be given a non-null channel before any other call, since it stores the channel and registers the
 * command handlers. Shared state includes a cached WAN list with a dirty flag and a short
 * time-to-live, which the WAN-changing methods invalidate, and the DeviceState singleton, which
 * supplies the PON type to some methods and receives a firmware flag from getDeviceInfo.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.ModuleTypes.ModuleType;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Many overrides call the OnuBaseDevice method first and then send their own commands, while stop
 * and mapOpticalToLan call it after. Replies cast to Boolean are unboxed, so a null reply where a
 * boolean is expected throws NullPointerException instead of returning false.
 */
public final class RemoteOnuDevice2 extends OnuBaseDevice {
    /**
     * The fully qualified class name, used as the tag for every LogUtil call in this class.
     */
    public final String logTag = RemoteOnuDevice2.class.getName();

    /**
     * Set only by setListener when the argument is non-null. Every command method dereferences it,
     * so calling them before setListener throws NullPointerException.
     */
    public CommandChannel invoker;
    /**
     * Holds the last list returned by the WAN-info command. It is null before the first fetch and
     * again after a fetch whose reply was null. getWans returns this same instance rather than a
     * copy, so a caller that changes the list also changes the cache.
     */
    public volatile ArrayList<Wan> cachedWans;
    /**
     * Wall-clock milliseconds of the last WAN fetch that returned without throwing, including a
     * fetch that returned null. getWans compares it with cacheTtlMillis.
     */
    public volatile long wansFetchedAt;
    /**
     * Starts true so the first getWans call queries the device. It is set by createWan, deleteWan
     * and modifyWan, and also by a fetch that yields null; only getWans clears it.
     */
    public volatile boolean wansDirty = true;
    /**
     * The age in milliseconds after which getWans treats the cached list as stale even when it is
     * not marked dirty.
     */
    public final long cacheTtlMillis;

    /**
     * Fixes the WAN cache lifetime at three seconds. The channel is not available yet, so
     * setListener must follow construction before any device call.
     */
    public RemoteOnuDevice2(Context context, PlatformControllerFactory.PlatformController callback) {
        super(context,callback );
        cacheTtlMillis = 3000L;
    }

    /**
     * Returns true when the date is equal to or later than a fixed cutoff, because
     * cutoff.compareTo(date) <= 0 holds exactly then. The cutoff string is parsed again on every
     * call. A null date makes Date.compareTo throw NullPointerException.
     */
    private boolean isOnOrAfterCutoff(Date date) {
        return parseVersionDate("201804020000").compareTo(date) <= 0;
    }

    // Unparsable input yields the latest possible date
    public static Date parseVersionDate(String s) {
        // The pattern expects twelve digits running from year to minute. A new formatter is built
        // on each call, so no SimpleDateFormat instance is shared between threads. The format is
        // lenient by default, so out-of-range fields roll over instead of failing, and
        // parse(String) reads from the start of the text and ignores anything after a valid
        // prefix.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        try {
            return format.parse(s);
        } catch (ParseException e) {
            // A date at Long.MAX_VALUE milliseconds compares after every real date. Cutoff checks
            // therefore treat an unparsable string as the newest possible version.
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * Ignores the PON type and delegates to changePassword, passing s as the file name and a fixed
     * server address. The call therefore blocks for changePassword's fifteen-second wait.
     */
    @Override
    public boolean authenticate(String s, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return changePassword(s, "192.168.2.2");
    }

    /**
     * Returns false on every call without sending anything to the device.
     */
    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        return false;
    }

    /**
     * After the base reboot, sends the request registered under EG_HEARTBEAT and returns its
     * Boolean reply. A null reply is returned as null and is then unboxed by the boolean return
     * type, which throws NullPointerException.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_HEARTBEAT.ordinal());
        Boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Sends the WAN DHCP state command with the WAN name and the flag, in that order. It does not
     * mark the WAN cache dirty, so getWans may keep serving the previous list until the
     * time-to-live passes.
     */
    @Override
    public boolean setWanEnabled(String name, boolean enabled) throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_WAN_DHCP_STATE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest,name, enabled);
        return result;
    }

    /**
     * Returns the reply of the SFP-mode display command, cast to ModuleType.
     */
    @Override
    public ModuleType getRegistration() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SFP_MODE_DISPLAY.ordinal());
        ModuleType result = (ModuleType) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Reads the extended version string from the device and tries to take a timestamp from it. It
     * falls back to the base class value when the string is empty, does not split into exactly
     * three parts, or has a third part that does not parse.
     */
    @Override
    public Date getLastUpdateTime() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo result = (DeviceInfo) invoker.execute(commandRequest);


        String extendVersion = result.extendVersion;
        if (!TextUtils.isEmpty(extendVersion)) {
            // Leading and trailing spaces are trimmed before splitting on underscores. For
            // example, "X_Y_Z" gives three parts, but "Z" fails the twelve-digit pattern, so the
            // method falls through to the base value. "X_Y" has two parts and skips parsing
            // entirely.
            String[] versions = extendVersion.trim().split("_");
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (versions.length == 3) {
                    return format.parse(versions[2]);
                }
            } catch (ParseException e) {
            }

        }
        // Reached on every path where no usable timestamp was parsed, including a parse failure
        // that the empty catch block swallows.
        return super.getLastUpdateTime();
    }


    /**
     * Configuration is required only for a non-null area code info whose area code is anything
     * other than Common. A null argument yields false without any device call.
     */
    @Override
    public boolean isConfigRequired(AreaCodeInfo areaCodeInfo) {
        return areaCodeInfo != null && areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common;
    }

    /**
     * Sends the WLAN-add command with the whole WlanInfo as its single argument and returns the
     * Boolean reply.
     */
    @Override
    public boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        //调用接口
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_INFO_ADD.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, wlanInfo);
        return result;
    }

    /**
     * After the base save, sends the request registered under EG_REBOOT and returns its Boolean
     * reply.
     */
    @Override
    public boolean save() throws IOException, InterruptedException {
        super.save();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_REBOOT.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Sends the WLAN-change command with the given WlanInfo and returns the device's Boolean
     * reply.
     */
    @Override
    public boolean changeWlanInfo(WlanInfo WlanInfo) throws IOException, InterruptedException {
        //调用接口
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_INFO_CHANGE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, WlanInfo);
        return result;

    }

    /**
     * Runs the base clear first, then sends EG_CLEAR and returns its reply.
     */
    @Override
    public boolean clear() throws IOException, InterruptedException {
        super.clear();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_CLEAR.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Creating a TR069 service-model WAN is handled as a modify of WAN index "1", so no existence
     * check applies to it. Any other model is first checked against the current WAN list. After a
     * successful IPTV creation, DHCP relay is also switched on for the matching raw WAN.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        //如果是tr069模式，不是添加采用修改模式
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            // The caller's Wan object is changed in place, so after this call its index reads "1"
            // even if it held another value.
            wan.setIndex("1");
            wansDirty = true;
            CommandRequest commandRequest = invoker.getRequest(CommandType.EG_MODIFY_TR069_WAN.ordinal());
            Wan.ErrorNO result = (Wan.ErrorNO) invoker.execute(commandRequest, wan);
            return result;
        }
        //判断是否已经存在
        ArrayList<Wan> wans = getWans();
        // Uses the list from getWans, which may be up to three seconds old when not dirty. A model
        // already present returns FAIL_SERVICE_MODE_ALREADY_EXISTED without sending the create
        // command.
        boolean isExisted = hasSameServiceModel(wans, wan);
        if (isExisted) return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;


        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO result = (Wan.ErrorNO) invoker.execute(commandRequest, wan);
        // Set after the create command, whatever its result, so the next getWans reloads the list
        // and sees the new WAN.
        wansDirty = true;

        if (result == Wan.ErrorNO.SUCCESS && wan.getServiceModel() ==
                Wan.ServiceModel.IPTV) {
            // The raw list comes from the LAN-mode query, not from getWans. Only the first raw WAN
            // with the IPTV service model has relay enabled, and the relay result is not checked.
            // The create result is returned either way.
            List<RawWan> rawWans = getRawWans();
            for (RawWan rawWan : rawWans) {
                if (rawWan.serviceModel == Wan.ServiceModel.IPTV) {
                    setRouting(rawWan.getInterfaceName(), true);
                    break;
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Rejects a Wan whose service model is not present in the current list with FAIL_WAN_NO_EXIST.
     * It reports SUCCESS for index "1" without deleting anything, and otherwise sends the delete
     * command.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        //判断是否存在
        boolean isExisted = hasSameServiceModel(getWans(), wan);
        if (!isExisted) return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        //判断是否是1号wan
        if ("1".equals(wan.getIndex())) return Wan.ErrorNO.SUCCESS;

        // The dirty flag is set before the delete is sent, so a delete that throws still forces
        // the next getWans to reload.
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_DEL_WAN_INSTANCE.ordinal());
        //调用接口
        wansDirty = true;
        Wan.ErrorNO result = (Wan.ErrorNO) invoker.execute(commandRequest, wan);
        return result;
    }

    /**
     * Sends the reset command, ignores its reply, and blocks the calling thread for ten seconds.
     * It returns true whenever it finishes without an exception.
     */
    @Override
    public boolean commit() throws IOException, InterruptedException {
        super.commit();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_RESET.ordinal());
        invoker.execute(commandRequest);
        // Sleeping ten seconds means commit cannot be called from a thread that must stay
        // responsive. An interrupt during the wait surfaces as InterruptedException.
        Thread.sleep(10000);
        return true;
    }


    /**
     * Stores the channel and has each handler object register itself with it, following the
     * existing comment. The methods above and below later look up requests by CommandType ordinal
     * on this channel. Calling it again with a new channel repeats every registration on that
     * channel.
     */
    @Override
    public void setListener(CommandChannel invoker) {
        // A null argument leaves both the stored channel and the registrations unchanged, so a
        // previously set channel stays in use.
        if (invoker != null) {
            this.invoker = invoker;
            // each command handler registers itself on the channel
            new ModifyPppoeWanCommand().sendCommand(invoker);
            // A few handlers, such as this builder and the reset, ACS register, reboot and
            // heartbeat handlers, are built with an explicit CommandType. The others take no
            // argument.
            new WanCommandBuilder(CommandType.EG_CREATE_WAN).sendCommand(invoker);
            new GetPonRtxStatic2Command().sendCommand(invoker);
            new GetPonRtxStaticCommand().sendCommand(invoker);
            new GetDdmi1Command().sendCommand(invoker);
            new SetCpeManufacturerSnCommand().sendCommand(invoker);
            new SetCpeManufacturerOuiCommand().sendCommand(invoker);
            new GetEntryDeviceAccountCommand().sendCommand(invoker);
            new GetDhcpStateCommand().sendCommand(invoker);
            new OpticalStateCommand().sendCommand(invoker);
            new GetTr069AcsRegisterOltCommand().sendCommand(invoker);
            new ResetCommand(CommandType.EG_RESET).sendCommand(invoker);
            new SetAcsRegisterCommand(CommandType.EG_SET_ACS_REGISTE).sendCommand(invoker);
            new DelWanInstanceCommand().sendCommand(invoker);
            new MacCommand().sendCommand(invoker);
            new ActivePartitionCommand().sendCommand(invoker);
            new WlanDhcpDevicesDisplayCommand().sendCommand(invoker);
            new GetTr069AcsRegisterConnCommand().sendCommand(invoker);
            new GetTr069AcsRegisterCompleteCommand().sendCommand(invoker);
            new GetTcontsCommand().sendCommand(invoker);
            new WlanWpsModeSetCommand().sendCommand(invoker);
            new WlanWpsEnableSetCommand().sendCommand(invoker);
            new WlanWpsModeDisplayCommand().sendCommand(invoker);
            new WlanInfoDisplayCommand().sendCommand(invoker);
            new GetCpeManufacturerOuiCommand().sendCommand(invoker);
            new LoginPasswordCommand().sendCommand(invoker);
            new GetDeviceInfoItmsAuthInfoCommand().sendCommand(invoker);
            new GetDeviceInfoSerialNumberCommand().sendCommand(invoker);
            new EnableModeCommand().sendCommand(invoker);
            new EponGetAuthStatusCommand().sendCommand(invoker);
            new GponGetRegCommand().sendCommand(invoker);
            new SetTr069AcsConnectionRequestUsernameCommand().sendCommand(invoker);
            new GetLanModeWansCommand().sendCommand(invoker);
            new SetVoipAdvancedSipDomainCommand().sendCommand(invoker);
            new WlanInfoAddCommand().sendCommand(invoker);
            new GetGemPortCommand().sendCommand(invoker);
            new GetLlidCommand().sendCommand(invoker);
            new SetCmccGponOnuPasswordCommand().sendCommand(invoker);
            new SetItmsConfigCommitCommand().sendCommand(invoker);
            new WanActiveCommand().sendCommand(invoker);
            new SetOpticalMappingToLanOffCommand().sendCommand(invoker);
            new SetOpticalMappingToLanOnCommand().sendCommand(invoker);
            new SetSaveDbCommand().sendCommand(invoker);
            new SetTr069AcsConnectionRequestPasswordCommand().sendCommand(invoker);
            new SetTr069AcsPasswordCommand().sendCommand(invoker);
            new SetTr069AcsUrlCommand().sendCommand(invoker);
            new WlanApDisplayCommand().sendCommand(invoker);
            new WlanApSetCommand().sendCommand(invoker);
            new WlanInfoChangeCommand().sendCommand(invoker);
            new WlanWpsEnableDisplayCommand().sendCommand(invoker);
            new ModifyNetInfoWanCommand().sendCommand(invoker);
            new ExitCommand().sendCommand(invoker);
            new GetCmccGponOnuPasswordCommand().sendCommand(invoker);
            new EponGetBaseMacCommand().sendCommand(invoker);
            new SetVoipBasicPortEnableCommand().sendCommand(invoker);
            new SetVoipBasicRegistServerCommand().sendCommand(invoker);
            new SetVoipBasicRegistServerPortCommand().sendCommand(invoker);
            new SetVoipBasicSipAuthNameCommand().sendCommand(invoker);
            new SetVoipBasicSipDisplayNameCommand().sendCommand(invoker);
            new SetVoipBasicSipDisplayNumberCommand().sendCommand(invoker);
            new SetVoipBasicSipOutboundProxyAddrCommand().sendCommand(invoker);
            new SetVoipBasicSipPasswordCommand().sendCommand(invoker);
            new SetVoipBasicSipPreProxyServerCommand().sendCommand(invoker);
            new SetVoipBasicSipProtocolCommand().sendCommand(invoker);
            new SetVoipBasicSipProxyAddrCommand().sendCommand(invoker);
            new SetVoipBasicSipProxyAddrPortCommand().sendCommand(invoker);
            new SetVoipH248CommitCommand().sendCommand(invoker);
            new SetWanDhcpRelayStateCommand().sendCommand(invoker);
            new SetVoipBasicCommitCommand().sendCommand(invoker);
            new SetVoipBasicSipOutboundProxyAddrPortCommand().sendCommand(invoker);
            new GetVoipH248CommonCommand().sendCommand(invoker);
            new GetVoipH248Entry0Command().sendCommand(invoker);
            new GetVoipEnableCommand().sendCommand(invoker);
            new GetVoipStatusCommand().sendCommand(invoker);
            new GetWanInfoCommand().sendCommand(invoker);
            new VoIpEphemeralTermIdCommand().sendCommand(invoker);
            new SetWanDhcpStateCommand().sendCommand(invoker);
            new SetVoipH248EphemeralTermIdUniformCommand().sendCommand(invoker);
            new SetVoipH248MgControllerCommand().sendCommand(invoker);
            new SetVoipH248MgControllerPortCommand().sendCommand(invoker);
            new VoIPCommand().sendCommand(invoker);
            new SetVoipPhysicalTermIdCommand().sendCommand(invoker);
            new SetVoipH248SbMgControllerCommand().sendCommand(invoker);
            new SetVoipH248SbMgControllerPortCommand().sendCommand(invoker);
            new GetXponLoidAuthInfoCommand().sendCommand(invoker);
            new GetXponLoidAuthStatusCommand().sendCommand(invoker);
            new SetVoipH248DeviceIdCommand().sendCommand(invoker);
            new GetEntryCwmpCommand().sendCommand(invoker);
            new GetVoipBasicCommonCommand().sendCommand(invoker);
            new GetItmsConfigCommand().sendCommand(invoker);
            new SetVoipAdvancedCommitCommand().sendCommand(invoker);
            new SetTr069AcsUsernameCommand().sendCommand(invoker);
            new ModifyVlanWanCommand().sendCommand(invoker);
            new RebootCommand(CommandType.EG_REBOOT).sendCommand(invoker);
            new ModifyTr069WanCommand().sendCommand(invoker);
            new SetCommitGponOnuCommand().sendCommand(invoker);
            new SetDhcpStateCommand().sendCommand(invoker);
            new GetDeviceInfoExtendVerCommand().sendCommand(invoker);
            new SetXponLoidAuthInfoPwdCommand().sendCommand(invoker);
            new GponGetPasswordCommand().sendCommand(invoker);
            new SetXponLoidAuthInfoLoidCommand().sendCommand(invoker);
            new GponGetAuthStatusCommand().sendCommand(invoker);
            new GponGetSnCommand().sendCommand(invoker);
            new SfpModeDisplayCommand().sendCommand(invoker);
            new GponSnCommand().sendCommand(invoker);
            new CheckPonTypeCommand().sendCommand(invoker);
            new ClearCommand().sendCommand(invoker);
            new HeartbeatCommand(CommandType.EG_HEARTBEAT).sendCommand(invoker);
            new TftpUpdateVersionCommand().sendCommand(invoker);
            new LoginCommand().sendCommand(invoker);
            new TnDevicesDisplayCommand().sendCommand(invoker);
            new GponSetPasswordCommand().sendCommand(invoker);
            new GetDdmi2Command().sendCommand(invoker);
            new GetVoipBasicEntry0Command().sendCommand(invoker);
            new GetVoipAdvancedCommonCommand().sendCommand(invoker);
        }
    }

    /**
     * Turns off optical-to-LAN mapping before the base stop runs, and returns the mapping
     * command's reply rather than any result from the base class.
     */
    @Override
    public boolean stop() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        super.stop();
        return result;
    }

    /**
     * Adds no device command of its own and returns whatever the base start returns.
     */
    @Override
    public boolean start() throws IOException, InterruptedException {
        return super.start();

    }

    /**
     * The base result is discarded; the password comes from the ONU-password query reply cast to
     * String.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        super.getAuthPassword();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        String result = (String) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Builds a new DeviceInfo from two device queries: the extended-version reply and the PON-type
     * check. As a side effect it records in DeviceState whether the firmware counts as the newer
     * operator-specific build.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();

        // Only extendVersion, operator and ponType are filled in on this new object; other fields
        // of the extended-version reply are not copied.
        DeviceInfo info = new DeviceInfo();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo result = (DeviceInfo) invoker.execute(commandRequest);

        //获取类型
        commandRequest = invoker.getRequest(CommandType.EG_CHECK_PON_TYPE.ordinal());
        // The PON type is taken from the device on each call and stored only in the returned
        // object, not in DeviceState.
        OnuConst.PonType type = (OnuConst.PonType) invoker.execute(commandRequest);


        String extendVersion = result.extendVersion;

        // Starts at the latest possible date, so a missing, badly shaped or unparsable extended
        // version counts as on or after the cutoff in the check below.
        Date versionDate = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extendVersion)) {
            String[] versions = extendVersion.trim().split("_");
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (versions.length == 3) {
                    versionDate = format.parse(versions[2]);
                }
            } catch (ParseException e) {
            }

        }


        info.extendVersion = result.extendVersion;
        info.operator = result.operator;
        info.ponType = type;
        // The flag is true when the version date is on or after the cutoff and the reported
        // operator equals a fixed operator name, ignoring case. A version string with two parts,
        // for instance, keeps the maximum date, so the outcome then depends only on the operator.
        boolean isCMOnu = isOnOrAfterCutoff(versionDate);
        isCMOnu = isCMOnu && (info.operator.equalsIgnoreCase("cmcc"));
        // Written to the DeviceState singleton on every call, so the flag reflects the most recent
        // getDeviceInfo or getOperator call.
        DeviceState.getInstance().setNewCmccFirmware(isCMOnu);
        return info;
    }

    /**
     * Wraps the base-MAC query reply, cast to String, in a new EponAuthInfo.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        CommandRequest commandRequest = invoker.getRequest(CommandType.E_GET_BASE_MAC.ordinal());
        String result = (String) invoker.execute(commandRequest);
        EponAuthInfo info = new EponAuthInfo(result);
        return info;
    }

    /**
     * Returns null without a device query unless the PON type stored in DeviceState is EPON. That
     * stored value is not refreshed here, so it must already have been set elsewhere.
     */
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        CommandRequest commandRequest = invoker.getRequest(CommandType.E_GET_AUTHSTATUS.ordinal());
        EponAuthStatus result = (EponAuthStatus) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Sends two queries, serial number then password, and combines both strings into one
     * GponAuthInfo.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        CommandRequest commandRequest = invoker.getRequest(CommandType.G_GET_GPON_SN.ordinal());
        String sn = (String) invoker.execute(commandRequest);

        commandRequest = invoker.getRequest(CommandType.G_GET_GPON_PASSWORD.ordinal());
        String password = (String) invoker.execute(commandRequest);

        GponAuthInfo info = new GponAuthInfo(sn, password);
        return info;
    }

    /**
     * Returns null unless DeviceState holds GPON. Otherwise it merges two replies into a new
     * status object.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        CommandRequest commandRequest = invoker.getRequest(CommandType.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus status = (GponAuthStatus) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.G_GET_GPON_REG.ordinal());
        GponAuthStatus status2 = (GponAuthStatus) invoker.execute(commandRequest);
        // The PON id and registration status come from the registration query. Only the
        // register-auth state is taken from the auth-status reply.
        gponAuthStatus.setPonId(status2.getPonId());
        gponAuthStatus.setRegStatus(status2.getRegStatus());
        gponAuthStatus.setRegisterAuthState(status.getRegisterAuthState());
        return gponAuthStatus;
    }

    /**
     * Sends only the GPON password query and returns its String reply.
     */
    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        super.getGponPassword();
        CommandRequest commandRequest = invoker.getRequest(CommandType.G_GET_GPON_PASSWORD.ordinal());
        String result = (String) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Merges three queries into a fresh ItmsAuthInfo. The versions and model come from the
     * auth-info reply, the serial number from its own query, and the manufacturer OUI from the OUI
     * query.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo info = new ItmsAuthInfo();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo result = (ItmsAuthInfo) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String serialNm = (String) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) invoker.execute(commandRequest);
        // Only these three fields are copied from the auth-info reply; any other field it carries
        // is dropped.
        info.hardwareVersion = result.hardwareVersion;
        info.softwareVersion = result.softwareVersion;
        info.modelName = result.modelName;
        info.serialNumber = serialNm;
        info.manufacturerOUI = oui;
        return info;
    }

    /**
     * Returns the ITMS configuration query reply unchanged. setItmsConfig uses it as the baseline
     * it compares against.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_ITMSCONFIG.ordinal());
        Tr069Config result = (Tr069Config) invoker.execute(commandRequest);
        return result;
    }

    /**
     * The returned status is built from two replies. The inform state and request state come from
     * the CWMP entry, and the issue result comes from the device-account entry.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_ENTRY_CWMP.ordinal());
        ItmsStatus status = (ItmsStatus) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus status2 = (ItmsStatus) invoker.execute(commandRequest);
        return new ItmsStatus(status.getInformState(), status2.getIssueResult(), status.getReqState());
    }

    /**
     * Passes the PON type stored in DeviceState as the command argument, so the query depends on
     * that state having been set.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        LoidAuthInfo result = (LoidAuthInfo) invoker.execute(commandRequest, DeviceState.getInstance().getPonType());
        String password = result.getPassword();
        // Logs only whether the password is empty, never its value.
        LogUtil.debug(logTag, "getLoidAuthInfo: password " + (TextUtils.isEmpty(password) ? "empty" : "set"));
        return result;
    }

    /**
     * Returns the LOID auth-status reply without changes.
     */
    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        LoidAuthStatus result = (LoidAuthStatus) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Calls getDeviceInfo, which sends two device commands and also updates the firmware flag in
     * DeviceState. It then checks the extended version for three operator markers in a fixed
     * order, where the first marker found wins. An empty version or no marker falls back to the
     * base operator.
     */
    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        String extendVersion = getDeviceInfo().extendVersion;

        if (!TextUtils.isEmpty(extendVersion)) {
            if (extendVersion.contains("CMCC")) {
                return AreaCodeInfo.Operator.CMCC;
            } else if (extendVersion.contains("CTCC")) {
                return AreaCodeInfo.Operator.CTCC;
            } else if (extendVersion.contains("CUCC")) {
                return AreaCodeInfo.Operator.CUCC;
            }
        }
        return super.getOperator();
    }

    /**
     * Returns the DDMI1 query reply cast to OpticalPower.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_DDMI1.ordinal());
        OpticalPower result = (OpticalPower) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Walks the registration stages in order: OLT, then ACS channel, then completion. Each later
     * query is sent only if the previous stage reports its OK state, and the method returns the
     * result of the first stage that is not OK, or the completion result.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        LogUtil.e(logTag, "getRegisterStatus: acs reg olt");
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        AcsRegStatus.RegisterProcess olt = (AcsRegStatus.RegisterProcess) invoker.execute(commandRequest);
        if (olt.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK) {
            LogUtil.e(logTag, "getRegisterStatus: acs reg acsconn");
            commandRequest = invoker.getRequest(CommandType.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            AcsRegStatus.RegisterProcess acsconn = (AcsRegStatus.RegisterProcess) invoker.execute(commandRequest);
            if (acsconn.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK) {
                LogUtil.e(logTag, "getRegisterStatus: acs reg complete");
                commandRequest = invoker.getRequest(CommandType.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                AcsRegStatus.RegisterProcess completereg = (AcsRegStatus.RegisterProcess) invoker.execute(commandRequest);
                LogUtil.e(logTag, "getRegisterStatus: acs reg return completereg");
                return completereg;
            } else {
                LogUtil.e(logTag, "getRegisterStatus: acs reg return tr069");
                return acsconn;
            }
        } else {
            LogUtil.e(logTag, "getRegisterStatus: acs reg return loidauth");

            return olt;
        }
    }

    /**
     * Reports IPTV if any bound WAN has the IPTV or OTHER service model. Otherwise, including for
     * an empty list, it reports INTERNET. The list comes from getWans, so it may be served from
     * the cache.
     */
    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();

        List<Wan> wans = getWans();
        for (Wan wan : wans) {
            if (wan.bind && (wan.serviceModel == Wan.ServiceModel.IPTV || wan.serviceModel == Wan.ServiceModel.OTHER)) {
                return OnuConst.SimulationMode.IPTV;
            }
        }
        return OnuConst.SimulationMode.INTERNET;

    }

    /**
     * Returns the tn-devices display reply cast to a list of TnDevice; a null reply is returned as
     * null.
     */
    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_TN_DEVICES_DISPLAY.ordinal());
        List<TnDevice> result = (List<TnDevice>) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Issues five queries and returns the basic-common reply after copying selected fields from
     * the other four into it. A null reply to any of the five leads to a NullPointerException on
     * the first getter or setter call on it.
     */
    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_VOIPBASICCOMMON.ordinal());
        VoIP voipbasicCommon = (VoIP) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_VOIPBASICENTRY0.ordinal());
        VoIP voIPbasicEntry0 = (VoIP) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoIP voIPadvancedCommon = (VoIP) invoker.execute(commandRequest);

        // Only the SIP domain is taken from the advanced-common reply.
        voipbasicCommon.setVoIPAdvancedSIPDomain(voIPadvancedCommon.getVoIPAdvancedSIPDomain());

        voipbasicCommon.setVoIPBasicSIPDisplayNumber(voIPbasicEntry0.getVoIPBasicSIPDisplayNumber());
        voipbasicCommon.setVoIPBasicSIPAuthenticationName(voIPbasicEntry0.getVoIPBasicSIPAuthenticationName());
        voipbasicCommon.setVoIPBasicSIPPassword(voIPbasicEntry0.getVoIPBasicSIPPassword());
        voipbasicCommon.setVoIPBasicSIPDisplayName(voIPbasicEntry0.getVoIPBasicSIPDisplayName());

        voipbasicCommon.setVoIPBasicPortEnable(voIPbasicEntry0.isVoIPBasicPortEnable());

        // The H.248 common reply supplies the device id, MG port, controller and standby
        // controller addresses and ports, and the ephemeral term settings. The entry0 reply
        // supplies only the physical term id.
        commandRequest = invoker.getRequest(CommandType.EG_GET_VOIPH248_COMMON.ordinal());
        VoIP voIPh248Common = (VoIP) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoIP voIPh248Entry0 = (VoIP) invoker.execute(commandRequest);
        voipbasicCommon.setVoIPH248DeviceID(voIPh248Common.getVoIPH248DeviceID());
        voipbasicCommon.setVoIPH248MGPort(voIPh248Common.getVoIPH248MGPort());
        voipbasicCommon.setVoIPH248MGControler(voIPh248Common.getVoIPH248MGControler());
        voipbasicCommon.setVoIPH248MGControlerPort(voIPh248Common.getVoIPH248MGControlerPort());
        voipbasicCommon.setVoIPH248SBMGControler(voIPh248Common.getVoIPH248SBMGControler());
        voipbasicCommon.setVoIPH248SBMGControlerPort(voIPh248Common.getVoIPH248SBMGControlerPort());
        voipbasicCommon.setVoIPH248EphemeralTermIDNum(voIPh248Common.getVoIPH248EphemeralTermIDNum());
        voipbasicCommon.setVoIPH248EphemeralTermIDUniform(voIPh248Common.isVoIPH248EphemeralTermIDUniform());

        voipbasicCommon.setVoIPH248PhysicalTermID(voIPh248Entry0.getVoIPH248PhysicalTermID());
        LogUtil.e(logTag, "getVoIP: " + voipbasicCommon.toString());
        return voipbasicCommon;
    }

    /**
     * Queries whether VoIP is enabled first. A disabled service yields initializing without
     * sending the status query.
     */
    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        super.getVoipStatus();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_VOIP_ENABLE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        if (result) {
            commandRequest = invoker.getRequest(CommandType.EG_GET_VOIP_STATUS.ordinal());
            VoIPCommon.VoipStatus status = (VoIPCommon.VoipStatus) invoker.execute(commandRequest);
            return status;
        } else {
            return VoIPCommon.VoipStatus.initializing;
        }
    }

    /**
     * Serves the WAN list from the cache unless it is dirty, never loaded, or older than
     * cacheTtlMillis. For example, a fetch at 10000 ms is reused at 12500 ms, because 2500 is not
     * greater than 3000, but a call at 13001 ms fetches again.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        // The local list is returned only when a fetch yields null or an empty list; every other
        // path returns cachedWans itself.
        ArrayList<Wan> wans = new ArrayList<Wan>();
        // refetch when marked dirty, never loaded or the cache has expired
        if (wansDirty || cachedWans == null || System.currentTimeMillis() - wansFetchedAt > cacheTtlMillis) {
            CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_WAN_INFO.ordinal());
            // Cleared before the fetch, so a concurrent caller that sees false may reuse the old
            // list while this fetch is still running.
            wansDirty = false;
            ArrayList<Wan> result = null;
            try {
                result = (ArrayList<Wan>) invoker.execute(commandRequest);
            } finally {
                // A null reply, or an exception before the assignment, marks the cache dirty again
                // so the next call retries. An exception still propagates, leaving cachedWans and
                // wansFetchedAt unchanged.
                if (result == null) wansDirty = true;
            }
            // A null reply clears the cache, and the fetch time is still recorded.
            cachedWans = result;
            wansFetchedAt = System.currentTimeMillis();
            // A null or empty reply returns a new empty list. The cache then stays null or holds
            // the empty reply.
            if (result == null || result.size() == 0) {
                return wans;
            } else {
                // The copy is made, but wans is reassigned to cachedWans below, so the caller
                // receives the cached list and not this copy.
                wans.addAll(result);
            }
        }
        // Reached when the cache held a null fetch result but was neither dirty nor expired. In
        // that case it is replaced with an empty list so the caller never receives null.
        if (cachedWans == null)
            cachedWans = new ArrayList<>();
        wans = cachedWans;


        return wans;
    }

    /**
     * Returns the WLAN DHCP devices display reply, unchecked, as a list of WirelessDevice.
     */
    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_DHCP_DEVICES_DISPLAY.ordinal());
        List<WirelessDevice> result = (List<WirelessDevice>) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Returns the AP display reply unboxed to a boolean.
     */
    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_AP_DIAPALY.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Returns the WLAN info display reply as a list of WlanInfo.
     */
    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_INFO_DISPLAY.ordinal());
        List<WlanInfo> result = (List<WlanInfo>) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Returns the WPS enable display reply unboxed to a boolean.
     */
    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_WPS_ENABLE_DISPLAY.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Returns the WPS mode display reply unboxed to a boolean.
     */
    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_WPS_MODE_DISPLAY.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }


    /**
     * Ignores the PON type and forwards account as the TFTP file name and password as the TFTP
     * server address to changePassword, which then blocks for fifteen seconds.
     */
    @Override
    public boolean setCredentials(String account, String password, OnuConst.PonType type) throws IOException, InterruptedException {
        return changePassword(account, password);
    }

    /**
     * Sends the DHCP state command with the flag and returns its reply.
     */
    @Override
    public boolean setEnabled(boolean enable) throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_DHCP_STATE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, enable);
        return result;
    }

    /**
     * The base result is discarded; the connection state comes from the optical-state query.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_OPTICAL_STATE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * The raw WAN list comes from the LAN-mode query. It is not cached, unlike getWans.
     */
    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_LANMODE.ordinal());
        List<RawWan> result = (List<RawWan>) invoker.execute(commandRequest);
        return result;
    }


    /**
     * Turns on optical-to-LAN mapping before running the base method, and returns the command's
     * reply.
     */
    @Override
    public boolean mapOpticalToLan() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        super.mapOpticalToLan();
        return result;
    }

    /**
     * Sends only the DHCP state query and returns its Boolean reply.
     */
    @Override
    public boolean refresh() throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_DHCP_STATE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Marks the WAN cache dirty before any command, so even a failed or throwing modify forces a
     * reload. TR069 WANs take a single dedicated command. The others take an optional network step
     * followed by a VLAN step.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {

        wansDirty = true;
        CommandRequest commandRequest;
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            commandRequest = invoker.getRequest(CommandType.EG_MODIFY_TR069_WAN.ordinal());
            Wan.ErrorNO result = (Wan.ErrorNO) invoker.execute(commandRequest, wan);
            return result;
        }
        // PPPOE and STATIC each send their own modify command and discard its reply; any other net
        // model sends nothing in this step. A null net model makes the switch throw
        // NullPointerException.
        switch (wan.getNetModel()) {
            case PPPOE:
                commandRequest = invoker.getRequest(CommandType.EG_MODIFY_PPPOE_WAN.ordinal());
                invoker.execute(commandRequest, wan);
                break;
            case STATIC:
                commandRequest = invoker.getRequest(CommandType.EG_MODIFY_NET_INFO_WAN.ordinal());
                invoker.execute(commandRequest, wan);
                break;
        }
        // The VLAN modify reply is the only result returned for non-TR069 WANs.
        commandRequest = invoker.getRequest(CommandType.EG_MODIFY_VLAN_WAN.ordinal());
        Wan.ErrorNO result = (Wan.ErrorNO) invoker.execute(commandRequest, wan);
        return result;
    }

    /**
     * Switches the active partition to the given PON type, rewrites the stored ITMS OUI and serial
     * number to match it, and then commits. The commit, with its ten-second wait, runs only if the
     * result so far is true.
     */
    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_ACTIVE_PARTITION.ordinal());
        // When a stored ITMS record exists, this reply is later replaced by setItmsAuthInfo's
        // result. When none exists, or the database query throws, it is the value passed to the
        // commit check.
        boolean result = (Boolean) invoker.execute(commandRequest, ponType);
        //从数据库里面获得原来的信息。
        try {
            // Only the first stored record is used, and it is changed in place before being sent.
            List<ItmsAuthInfo> list = itmsAuthDao.queryAll();
            if (list == null || list.size() == 0) {
                LogUtil.warn(logTag, "没有找到相关的ITMS配置");
            } else {
                ItmsAuthInfo info = list.get(0);
                String oui = info.manufacturerOUI;
                String serailNum = info.serialNumber;
                // EPON and GPON each get a fixed OUI string; any other PON type keeps the stored
                // OUI.
                switch (ponType) {
                    case EPON:
                        oui = "534545";
                        break;
                    case GPON:
                        oui = "534547";
                        break;
                }
                // The new serial is a fixed five-character prefix, then the OUI, then the last six
                // characters of the stored serial. With a six-character OUI the result is 17
                // characters long. A stored serial shorter than six characters makes substring
                // throw StringIndexOutOfBoundsException, and a null serial throws
                // NullPointerException.
                serailNum = "53656" + oui + serailNum.substring(serailNum.length() - 6);
                info.manufacturerOUI = oui;
                info.serialNumber = serailNum;
                // setItmsAuthInfo may first query the device for versions if the stored record
                // lacks them. It returns false when the OUI or serial is empty.
                result = setItmsAuthInfo(info);
            }


        } catch (SQLException e) {
            // A database error is printed and swallowed, so the method still commits based on the
            // partition command's reply.
            e.printStackTrace();
        }

        // The && short-circuits, so commit and its ten-second wait run only when the earlier steps
        // reported true.
        result = result && commit();
        return result;
    }

    /**
     * The base preparation's result is returned unchanged. When ConfigUtils.isEnabled() is true,
     * optical-to-LAN mapping is also switched on, and that command's reply is ignored.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo authInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean result = super.prepareRegisterConfig(authInfo, areaCodeInfo);
        if (ConfigUtils.isEnabled()) {
            mapOpticalToLan();
        }
        return result;
    }

    /**
     * Chooses between two statistics commands according to the firmware timestamp from
     * getLastUpdateTime, which itself sends an extended-version query.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        Date date = getLastUpdateTime();
        // A timestamp equal to or after this second cutoff selects the newer STATIC2 query. The
        // maximum date, which the parser returns on failure, would also pick it, while an earlier
        // timestamp picks the older query.
        if (parseVersionDate("201706300000").compareTo(date) <= 0) {
            CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_PON_RTX_STATIC2.ordinal());
            WanStatistics result = (WanStatistics) invoker.execute(commandRequest);
            return result;
        } else {
            CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_PON_RTX_STATIC.ordinal());
            WanStatistics result = (WanStatistics) invoker.execute(commandRequest);
            return result;
        }
    }


    /**
     * Sends the WAN DHCP relay command with the WAN name and flag. createWan uses it to enable
     * relay on a new IPTV WAN.
     */
    @Override
    public boolean setRouting(String wanName, boolean enable) throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, wanName, enable);
        return result;
    }

    /**
     * After the base register, sends the ACS register command without arguments and returns its
     * reply.
     */
    @Override
    public boolean register(LoidAuthInfo info) throws IOException, InterruptedException {
        super.register(info);
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_ACS_REGISTE.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Sends the password, then the GPON commit, then the database save. All three are sent
     * regardless of earlier replies, and the method returns true only if every reply is true.
     */
    @Override
    public boolean setAuthPassword(String s) throws IOException, InterruptedException {
        super.setAuthPassword(s);
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, s);

        commandRequest = invoker.getRequest(CommandType.EG_SET_COMMIT_GPON_ONU.ordinal());
        boolean result1 = (Boolean) invoker.execute(commandRequest);

        commandRequest = invoker.getRequest(CommandType.EG_SET_SAVE_DB.ordinal());
        boolean result2 = (Boolean) invoker.execute(commandRequest);

        return result && result1 && result2;
    }


    /**
     * Sends only the MAC from the given info as the base-MAC command argument.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo info) throws IOException, InterruptedException {
        super.setEponAuthInfo(info);
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_BASE_MAC.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, info.getMac());
        return result;
    }

    /**
     * Returns false before calling the base method unless DeviceState holds GPON. The serial
     * number and password commands are then both sent, and both must succeed.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo info) throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(info);
        String sn = info.getSn();
        String password = info.getPassword();
        CommandRequest commandRequest = invoker.getRequest(CommandType.G_SET_GPON_SN.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, sn);

        commandRequest = invoker.getRequest(CommandType.G_SET_GPON_PASSWORD.ordinal());
        boolean result1 = (Boolean) invoker.execute(commandRequest, password);

        return result && result1;
    }

    @Override
    public boolean setGponPassword(String s) throws IOException, InterruptedException {
        super.setGponPassword(s);
        CommandRequest commandRequest = invoker.getRequest(CommandType.G_SET_GPON_PASSWORD.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, s);
        return result;
    }

    /**
     * When any of hardware version, software version or model name is empty, all three are
     * replaced by the values currently on the device, even the ones that were already set. This
     * costs three extra queries through getItmsAuthInfo.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo info) throws IOException, InterruptedException {
        //手动填充版本信息



        if ((TextUtils.isEmpty(info.hardwareVersion) ||
                TextUtils.isEmpty(info.softwareVersion) ||
                TextUtils.isEmpty(info.modelName))) {
            // The caller's info object is updated in place with the device's versions.
            ItmsAuthInfo old = getItmsAuthInfo();
            info.hardwareVersion = old.hardwareVersion;
            info.softwareVersion = old.softwareVersion;
            info.modelName = old.modelName;
        }
        // The base method runs before the OUI and serial checks, so it runs even when the method
        // then returns false.
        super.setItmsAuthInfo(info);

        String oui = info.manufacturerOUI;
        String serialNum = info.serialNumber;

        // An empty OUI or serial returns false without sending either device command.
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(serialNum)) {
            return false;
        }
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, oui);
        // The serial number is written only after the OUI write succeeds; a failed OUI write
        // returns false at once.
        if (result) {
            commandRequest = invoker.getRequest(CommandType.EG_SET_CPE_MANUFACTURERSN.ordinal());
            result = (Boolean) invoker.execute(commandRequest, serialNum);
        } else {
            return false;
        }
        return result;
    }

    /**
     * Compares each of five ACS fields with the configuration on the device and writes only those
     * that isNonEmptyEqual does not accept as equal. The commit and database save run only if at
     * least one field was written.
     */
    @Override
    public boolean setItmsConfig(Tr069Config config) throws IOException, InterruptedException {
        super.setItmsConfig(config);
        Tr069Config old = getItmsConfig();
        boolean needCommit = false;
        // Every flag starts true, so a field that is skipped, or a commit that is not needed,
        // counts as success in the final conjunction.
        boolean result1 = true, result2 = true, result3 = true, result4 = true, result5 = true, result6 = true, result7 = true;
        CommandRequest commandRequest;

        // A null baseline from getItmsConfig throws NullPointerException here, before any write is
        // sent.
        if (!isNonEmptyEqual(old.getUrl(), config.getUrl())) {
            needCommit = true;
            commandRequest = invoker.getRequest(CommandType.EG_SET_TR069ACS_URL.ordinal());
            result1 = (Boolean) invoker.execute(commandRequest, config.getUrl());
        }

        if (!isNonEmptyEqual(old.getAcsUser(), config.getAcsUser())) {
            needCommit = true;
            commandRequest = invoker.getRequest(CommandType.EG_SET_TR069ACS_USERNAME.ordinal());
            result2 = (Boolean) invoker.execute(commandRequest, config.getAcsUser());
        }

        if (!isNonEmptyEqual(old.getAcsPassword(), config.getAcsPassword())) {
            needCommit = true;
            commandRequest = invoker.getRequest(CommandType.EG_SET_TR069ACS_PASSWORD.ordinal());
            result3 = (Boolean) invoker.execute(commandRequest, config.getAcsPassword());
        }

        if (!isNonEmptyEqual(old.getRequestUser(), config.getRequestUser())) {
            needCommit = true;
            commandRequest = invoker.getRequest(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            result4 = (Boolean) invoker.execute(commandRequest, config.getRequestUser());
        }

        if (!isNonEmptyEqual(old.getRequestPassword(), config.getRequestPassword())) {
            needCommit = true;
            commandRequest = invoker.getRequest(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            result5 = (Boolean) invoker.execute(commandRequest, config.getRequestPassword());
        }

        // Commit and save are sent together after all field writes, and only when at least one
        // write was issued, whatever those writes replied.
        if (needCommit) {
            commandRequest = invoker.getRequest(CommandType.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            result6 = (Boolean) invoker.execute(commandRequest);
            commandRequest = invoker.getRequest(CommandType.EG_SET_SAVE_DB.ordinal());
            result7 = (Boolean) invoker.execute(commandRequest);
        }




        // True only if every write that was sent, plus the commit and save when sent, returned
        // true.
        return result1 && result2 && result3 && result4 && result5 && result6 && result7;
    }

    /**
     * Writes the LOID and the password separately, each only when non-empty.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo info) throws IOException, InterruptedException {
        super.setLoidAuthInfo(info);
        String loidStr = info.getLoid();
        String passwordStr = info.getPassword();
        // result1 starts false, so an empty LOID makes the method return false even when the
        // password was written. An empty password starts and stays true, so it is treated as
        // success.
        boolean result1 = false, result2 = true;
        CommandRequest commandRequest;

        if (!TextUtils.isEmpty(loidStr)) {
            commandRequest = invoker.getRequest(CommandType.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            result1 = (Boolean) invoker.execute(commandRequest, loidStr);
        }

        if (!TextUtils.isEmpty(passwordStr)) {
            commandRequest = invoker.getRequest(CommandType.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            result2 = (Boolean) invoker.execute(commandRequest, passwordStr);
        }

        // For example, LOID "x" with an empty password sends only the LOID command, and the method
        // returns that command's reply.
        return result1 && result2;
    }

    /**
     * Chooses a keyword from the mode and sends the LAN-mode command for every WAN whose interface
     * name contains that keyword or "IPTV". The outcome is the reply of the last command sent, and
     * with no matching WAN it stays FAIL.
     */
    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        Wan.ErrorNO result = Wan.ErrorNO.FAIL;
        // INTERNET maps to the INTERNET service-model string and IPTV to the OTHER one. Any other
        // mode keeps this INTERNET default.
        String keyWord = Wan.ServiceModel.INTERNET.toString();
        switch (simulationMode) {
            case INTERNET:
                keyWord = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                keyWord = Wan.ServiceModel.OTHER.toString();
                break;
        }

        List<Wan> wans = getWans();
        Wan internetWan;
        int size = wans.size();
        for (int i = 0; i < size; i++) {
            internetWan = wans.get(i);
            // A WAN with a null interface name throws NullPointerException here.
            if (internetWan.getInterfaceName().contains(keyWord) || internetWan.getInterfaceName().contains("IPTV")) {
                CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_LANMODE.ordinal());
                result = (Wan.ErrorNO) invoker.execute(commandRequest, internetWan);
            }
        }

        // Earlier replies are overwritten, so if the first matching WAN returns SUCCESS and the
        // second FAIL, the method returns false.
        return result == Wan.ErrorNO.SUCCESS;
    }

    /**
     * Writes the VoIP settings as an ordered chain for the chosen protocol, and stops with false
     * at the first command that does not reply true. Commands already sent before that point are
     * not undone. A null protocol makes the switch throw NullPointerException.
     */
    @Override
    public boolean setVoIP(VoIP voip) throws IOException, InterruptedException {
        // Every branch starts by writing the protocol and ends with the basic commit and a
        // database save. IMSSIP also writes the SIP domain and display number and adds an advanced
        // commit. H.248 writes the device and controller settings and adds its own commit.
        switch (voip.getVoIPSIPProtocol()) {
            case SIP:
                CommandRequest commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                // A null reply here throws NullPointerException on unboxing instead of returning
                // false.
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }
                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }
                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }


                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest)) {
                    return false;
                }
                commandRequest = invoker.getRequest(CommandType.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) invoker.execute(commandRequest)) {
                    return false;
                }
                break;

            // The same SIP chain as above, with the SIP domain written right after the protocol
            // and the display number written after the pre-proxy server.
            case IMSSIP:
                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                // The SIP domain is part of the advanced settings, which is why this branch also
                // sends the advanced commit further down.
                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }


                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest)) {
                    return false;
                }


                // The advanced commit follows the basic commit, and the database save comes last.
                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest)) {
                    return false;
                }
                commandRequest = invoker.getRequest(CommandType.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) invoker.execute(commandRequest)) {
                    return false;
                }
                break;
            // Writes the device id, the MG port, the main and standby controllers with their
            // ports, the ephemeral term settings and the physical term id. It then sends the basic
            // commit, the H.248 commit and the save.
            case H248:
                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }
                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPH248_DEVICEID.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPH248_MGPORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(commandRequest)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_VOIDH248_COMMIT.ordinal());
                // Unlike the other branches, this commit and the save that follows pass the VoIP
                // object as an argument.
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                commandRequest = invoker.getRequest(CommandType.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) invoker.execute(commandRequest, voip)) {
                    return false;
                }

                break;
            // Any other protocol returns false without sending a command.
            default:
                return false;

        }
        return true;
    }

    /**
     * Sends the AP set command with the flag and returns its reply.
     */
    @Override
    public boolean setWlanApState(boolean open_close) throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_AP_SET.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, open_close);
        return result;
    }

    /**
     * Sends the WPS enable command with the flag and returns its reply.
     */
    @Override
    public boolean setWpsEnable(boolean enable) throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_WPS_ENABLE_SET.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, enable);
        return result;
    }

    /**
     * Sends the WPS mode command with the flag and returns its reply.
     */
    @Override
    public boolean setWpsMode(boolean pinMode) throws IOException, InterruptedException {
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_WLAN_WPS_MODE_SET.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, pinMode);
        return result;
    }


    /**
     * Queries the device each time, and the base result is discarded. It does not update
     * DeviceState, which the EPON, GPON and LOID methods read instead.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType type = (OnuConst.PonType) invoker.execute(commandRequest);
        return type;
    }

    /**
     * Sends three string queries, GEM port, T-CONTs and LLID, and stores the replies unparsed in
     * the returned bean. No base method is called.
     */
    @Override
    public com.ralvivan.support.openapi.onu.bean.LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        LogUtil.e(logTag, "getLLIDReleated: ");
        com.ralvivan.support.openapi.onu.bean.LLIDReleated alldata = new com.ralvivan.support.openapi.onu.bean.LLIDReleated();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_GEMPORT.ordinal());
        String GEMPORT = (String) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_TCONTS.ordinal());
        String TCONTS = (String) invoker.execute(commandRequest);
        commandRequest = invoker.getRequest(CommandType.EG_GET_LLID.ordinal());
        String LLID = (String) invoker.execute(commandRequest);
        alldata.GEMPORT = GEMPORT;
        alldata.TCONTS = TCONTS;
        alldata.LLID = LLID;
        return alldata;
    }

    /**
     * Returns the DDMI2 query reply cast to OtherStatistics.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_GET_DDMI2.ordinal());
        com.ralvivan.support.openapi.onu.bean.OtherStatistics result;
        result = (OtherStatistics) invoker.execute(commandRequest);
        return result;
    }

    /**
     * Only the server address is sent with the TFTP update command; the file name reaches only the
     * base method.
     */
    @Override
    public boolean changePassword(String tftpFileName, String tftpServerAddress) throws IOException, InterruptedException {
        super.changePassword(tftpFileName, tftpServerAddress);
        CommandRequest commandRequest = invoker.getRequest(CommandType.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean result = (Boolean) invoker.execute(commandRequest, tftpServerAddress);
        // Blocks fifteen seconds after the command whatever its reply. authenticate and
        // setCredentials inherit this wait.
        Thread.sleep(15000);
        return result;
    }

    /**
     * Returns the fixed count 1000 without asking the device, whatever WANs are configured.
     */
    @Override
    public int getWanCount() {
        return 1000;
    }
}
