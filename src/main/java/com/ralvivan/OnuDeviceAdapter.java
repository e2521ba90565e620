/*
 * Adapts an ONU device to the OnuBaseDevice API. Each operation becomes one or more commands,
 * looked up on a CommandChannel by CommandType ordinal and run through execute, and the untyped
 * results are cast to the expected type. setListener must run first: it stores the channel as
 * dispatcher and registers the command handlers, and every device call then goes through that
 * field. Several operations chain commands and merge or gate their results, such as the staged ACS
 * registration check, the five-query VoIP read and the VoIP write that stops at its first failed
 * step. WAN lists are cached for a few seconds, and firmware-dependent choices use a build
 * timestamp taken from the device's extend version.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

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
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Many overrides call the OnuBaseDevice version first and then discard its return value, so the
 * caller's result comes from the device commands sent here. reset and stop reverse that order and
 * send their own command before the base call.
 */
public final class OnuDeviceAdapter extends OnuBaseDevice {

    /**
     * Last WAN list read from the device. getWans returns this instance itself, so callers share
     * it. It stays null until a fetch returns a non-empty list.
     */
    public volatile ArrayList<Wan> cachedWans;
    /**
     * Starts true so the first getWans call reads the device. createWan, deleteWan and modifyWan
     * set it again, so the next read refetches instead of serving a list from before the change.
     */
    public volatile boolean wansStale = true;
    /**
     * Wall-clock millisecond time of the last device fetch, which getWans compares against
     * cacheTimeoutMs.
     */
    public volatile long wansFetchedAt;
    /**
     * Maximum age in milliseconds of cachedWans before getWans reads the device again.
     */
    public final long cacheTimeoutMs = 3000L;

    /**
     * True when fwDate is at or after the threshold. An unparseable firmware date arrives as
     * Date(Long.MAX_VALUE), which sorts after every real date, so unknown firmware counts as new
     * enough.
     */
    private boolean isFirmwareAtLeast201804(Date fwDate){
        final Date date201804 = parseDate("201804020000");
        return date201804.compareTo(fwDate) <= 0;
    }

    /**
     * Same comparison as isFirmwareAtLeast201804 against a later threshold. It reads the firmware
     * date from the device on every call, so each use costs one extend-version command.
     */
    private boolean isFirmwareAtLeast202004() {
        final Date firmDate = parseFirmwareDate();
        final Date date202004 = parseDate("202004260000");
        return date202004.compareTo(firmDate) <= 0;
    }

    /**
     * Parses the build timestamp from the extend version. The trimmed value must split on
     * underscores into exactly three parts, and the third is parsed as yyyyMMddHHmm. For example
     * 'A_B_C' has three parts, while 'A_B' or 'A_B_C_D' keeps the default. Any failure, including
     * an exception from the channel, yields Date(Long.MAX_VALUE) instead of propagating, so
     * threshold checks treat such firmware as newer than any date.
     */
    private Date parseFirmwareDate() {
        Date firmDate = new Date(Long.MAX_VALUE);
        try {
            final Command getExtendVerCommand = dispatcher.getCommand(CommandType.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
            final DeviceInfo deviceInfo = (DeviceInfo) dispatcher.execute(getExtendVerCommand);
            final String extendVersion = deviceInfo.extendVersion;
            // A null or empty extend version skips parsing and keeps the maximum date.
            if (!TextUtils.isEmpty(extendVersion)) {
                final String[] splits = extendVersion.trim().split("_");
                final SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
                if (splits.length == 3) {
                    try {
                        firmDate = formater.parse(splits[2]);
                    } catch (ParseException e) {
                    }
                }
            }
            return firmDate;
        } catch (Exception e){
            return firmDate;
        }
    }

    /**
     * 解析yyyyMMddHHmm 格式的时间
     */
    public static Date parseDate(String dateStr){
        // A new SimpleDateFormat per call means no formatter state is shared between callers. An
        // unparseable string yields Date(Long.MAX_VALUE), which compares after every real date, so
        // callers comparing against it treat the value as later than anything.
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        Date date = new Date(Long.MAX_VALUE);
        try {
            date = formater.parse(dateStr);
        } catch (ParseException e) {
            date = new Date(Long.MAX_VALUE);
        }
        return date;
    }


    /**
     * Log tag for the LogUtil calls, holding the fully qualified class name.
     */
    public final String tag = OnuDeviceAdapter.class.getName();

    /**
     * Assigned only by setListener with a non-null channel. Every device method looks up and runs
     * its commands through it, so none of them can be used before setListener.
     */
    public CommandChannel dispatcher;

    /**
     * Leaves dispatcher unset; setListener must be called before any device operation.
     */
    public OnuDeviceAdapter(Context context, PlatformControllerFactory.PlatformController deviceCallback) {
        super(context, deviceCallback);
    }


    /**
     * Ignores ponType and delegates to changePassword, passing user as its password argument and a
     * fixed address as remoteIp. It therefore sends the TFTP update command and blocks for about
     * 15 seconds.
     */
    @Override
    public boolean authenticate(String user, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return changePassword(user, "192.168.2.2");
    }

    /**
     * After the base reboot, sends the heartbeat command and returns its boolean response; the
     * base result is not used.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        Command command = dispatcher.getCommand(CommandType.EG_HEARTBEAT.ordinal());
        return (boolean) dispatcher.execute(command);
    }

    /**
     * Sends the WAN DHCP state command with the interface name and flag. The WAN cache is not
     * marked stale here.
     */
    @Override
    public boolean setWanEnabled(String interfaceName,boolean enabled) throws IOException, InterruptedException {
        Command command = dispatcher.getCommand(CommandType.EG_SET_WAN_DHCP_STATE.ordinal());
        return (boolean) dispatcher.execute(command,interfaceName,enabled);
    }

    /**
     * Parses the build timestamp the same way as parseFirmwareDate. When the extend version is
     * empty, does not have three parts, or fails to parse, it falls back to the base
     * implementation instead of a maximum date. Exceptions from the channel propagate here rather
     * than being swallowed.
     */
    @Override
    public Date getLastUpdateTime() throws IOException, InterruptedException {
        final Command getExtendVerCommand = dispatcher.getCommand(CommandType.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        final DeviceInfo deviceInfo = (DeviceInfo)dispatcher.execute(getExtendVerCommand);
        final String extendVersion = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(extendVersion)){
            final String[] splits = extendVersion.trim().split("_");
            final SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (splits.length==3) {
                    Date date = formater.parse(splits[2]);
                    return date;
                }
            } catch (ParseException e) {
            }

        }
        return super.getLastUpdateTime();
    }

    /**
     * Null input or the Common area code needs no configuration; any other area code does.
     */
    @Override
    public boolean isConfigRequired(AreaCodeInfo areaCodeInfo) {
        return areaCodeInfo != null && areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common;
    }

    /**
     * After the base save, sends the EG_REBOOT command and returns its response.
     */
    @Override
    public boolean save() throws IOException, InterruptedException {
        super.save();
        Command command = dispatcher.getCommand(CommandType.EG_REBOOT.ordinal());
        boolean successful = (boolean) dispatcher.execute(command);
        return successful;
    }

    /**
     * After the base clear, sends the clear command and returns the device's answer.
     */
    @Override
    public boolean clear() throws IOException, InterruptedException {
        super.clear();
        Command command = dispatcher.getCommand(CommandType.EG_CLEAR.ordinal());
        return (boolean) dispatcher.execute(command);
    }

    /**
     * TR069 WANs are never created: the index is forced to '1' and the existing TR069 WAN is
     * modified instead, which matches deleteWan answering SUCCESS for index '1' without sending a
     * delete. Other models are rejected before any create when hasSameServiceModel reports a
     * match. A successful IPTV create then enables relay routing on the first raw WAN reporting
     * IPTV and returns SUCCESS whatever setRouting answers. If no raw WAN reports IPTV, the create
     * result is returned unchanged.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            wan.setIndex("1");
            // Set before the command runs, so the cache is stale even if the modify throws.
            wansStale = true;
            final Command command = dispatcher.getCommand(CommandType.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.ErrorNO) dispatcher.execute(command, wan);
        }
        // May be served from the cache when read within cacheTimeoutMs and not marked stale.
        final ArrayList<Wan> wans = getWans();
        if (hasSameServiceModel(wans, wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        Command command = dispatcher.getCommand(CommandType.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO errorNO = (Wan.ErrorNO) dispatcher.execute(command, wan);
        // Set whatever the create returned, so the next getWans reads the device again.
        wansStale = true;

        if (errorNO == Wan.ErrorNO.SUCCESS) {
            if (wan.getServiceModel() == Wan.ServiceModel.IPTV) {
                // Read straight from the device through the LAN mode query rather than the WAN
                // cache, so it reflects the device after the create.
                final List<RawWan> rawWans = getRawWans();
                for (RawWan rawWan : rawWans) {
                    if (rawWan.serviceModel == Wan.ServiceModel.IPTV) {
                        setRouting(rawWan.getInterfaceName(), true);
                        return Wan.ErrorNO.SUCCESS;
                    }
                }
            }
        }
        return errorNO;
    }

    /**
     * Returns FAIL_WAN_NO_EXIST when hasSameServiceModel finds no match in the current list. Index
     * '1', the index createWan assigns to TR069 WANs, answers SUCCESS without any command, so that
     * WAN stays on the device. The cache is marked stale before the delete runs.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        final ArrayList<Wan> wans = getWans();
        if (!hasSameServiceModel(wans, wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        // Compared as a string, so an index of '01' does not take this path.
        if ("1".equals(wan.getIndex())) {
            return Wan.ErrorNO.SUCCESS;
        }
        Command command = dispatcher.getCommand(CommandType.EG_DEL_WAN_INSTANCE.ordinal());
        wansStale = true;
        return (Wan.ErrorNO) dispatcher.execute(command, wan);
    }

    /**
     * Sends the reset command and ignores its response. It then blocks and returns true, so only
     * an exception or an interrupt prevents a true result.
     */
    @Override
    public boolean commit() throws IOException, InterruptedException {
        super.commit();
        Command command = dispatcher.getCommand(CommandType.EG_RESET.ordinal());
        dispatcher.execute(command);
        // 10 * 1000 = 10 000 ms on the calling thread; an interrupt ends the wait with
        // InterruptedException.
        Thread.sleep(10 * 1000);
        return true;
    }

    // Registers every command handler on the given channel.
    @Override
    public void setListener(CommandChannel channel) {
        // A null channel returns at once and leaves the previous dispatcher and its handlers in
        // place. A non-null channel becomes dispatcher before any handler is registered on it.
        if (channel != null) {
            this.dispatcher = channel;
        } else {
            return;
        }

        // Each handler registers itself on the channel through sendCommand. This class relies on
        // that registration when it later calls getCommand with a CommandType ordinal.
        new ModifyPppoeWanCommand().sendCommand(channel);
        new WanCommandBuilder(CommandType.EG_CREATE_WAN).sendCommand(channel);
        new GetPonRtxStatic2Command().sendCommand(channel);
        new GetPonRtxStaticCommand().sendCommand(channel);
        new GetDdmi1Command().sendCommand(channel);
        new SetCpeManufacturerSnCommand().sendCommand(channel);
        new SetCpeManufacturerOuiCommand().sendCommand(channel);
        new GetEntryDeviceAccountCommand().sendCommand(channel);
        new GetDhcpStateCommand().sendCommand(channel);
        new OpticalStateCommand().sendCommand(channel);
        new GetTr069AcsRegisterOltCommand().sendCommand(channel);
        // Some handlers receive their CommandType in the constructor: reset, ACS register, reboot
        // and heartbeat here, plus WAN create above. commit, register, save, reboot and createWan
        // look up exactly these types.
        new ResetCommand(CommandType.EG_RESET).sendCommand(channel);
        new SetAcsRegisterCommand(CommandType.EG_SET_ACS_REGISTE).sendCommand(channel);
        new DelWanInstanceCommand().sendCommand(channel);
        new MacCommand().sendCommand(channel);
        new ActivePartitionCommand().sendCommand(channel);
        new GetTr069AcsRegisterConnCommand().sendCommand(channel);
        new GetTr069AcsRegisterCompleteCommand().sendCommand(channel);
        new GetTcontsCommand().sendCommand(channel);
        new GetCpeManufacturerOuiCommand().sendCommand(channel);
        new LoginPasswordCommand().sendCommand(channel);
        new GetDeviceInfoItmsAuthInfoCommand().sendCommand(channel);
        new GetDeviceInfoSerialNumberCommand().sendCommand(channel);
        new EnableModeCommand().sendCommand(channel);
        new EponGetAuthStatusCommand().sendCommand(channel);
        new GponGetRegCommand().sendCommand(channel);
        new SetTr069AcsConnectionRequestUsernameCommand().sendCommand(channel);
        new GetLanModeWansCommand().sendCommand(channel);
        new SetVoipAdvancedSipDomainCommand().sendCommand(channel);
        new GetGemPortCommand().sendCommand(channel);
        new GetLlidCommand().sendCommand(channel);
        new SetCmccGponOnuPasswordCommand().sendCommand(channel);
        new SetItmsConfigCommitCommand().sendCommand(channel);
        new WanActiveCommand().sendCommand(channel);
        new SetOpticalMappingToLanOffCommand().sendCommand(channel);
        new SetOpticalMappingToLanOnCommand().sendCommand(channel);
        new SetSaveDbCommand().sendCommand(channel);
        new SetTr069AcsConnectionRequestPasswordCommand().sendCommand(channel);
        new SetTr069AcsPasswordCommand().sendCommand(channel);
        new SetTr069AcsUrlCommand().sendCommand(channel);
        new ModifyNetInfoWanCommand().sendCommand(channel);
        new ExitCommand().sendCommand(channel);
        new GetCmccGponOnuPasswordCommand().sendCommand(channel);
        new EponGetBaseMacCommand().sendCommand(channel);
        new SetVoipBasicPortEnableCommand().sendCommand(channel);
        new SetVoipBasicRegistServerCommand().sendCommand(channel);
        new SetVoipBasicRegistServerPortCommand().sendCommand(channel);
        new SetVoipBasicSipAuthNameCommand().sendCommand(channel);
        new SetVoipBasicSipDisplayNameCommand().sendCommand(channel);
        new SetVoipBasicSipDisplayNumberCommand().sendCommand(channel);
        new SetVoipBasicSipOutboundProxyAddrCommand().sendCommand(channel);
        new SetVoipBasicSipPasswordCommand().sendCommand(channel);
        new SetVoipBasicSipPreProxyServerCommand().sendCommand(channel);
        new SetVoipBasicSipProtocolCommand().sendCommand(channel);
        new SetVoipBasicSipProxyAddrCommand().sendCommand(channel);
        new SetVoipBasicSipProxyAddrPortCommand().sendCommand(channel);
        new SetVoipH248CommitCommand().sendCommand(channel);
        new SetWanDhcpRelayStateCommand().sendCommand(channel);
        new SetVoipBasicCommitCommand().sendCommand(channel);
        new SetVoipBasicSipOutboundProxyAddrPortCommand().sendCommand(channel);
        new GetVoipH248CommonCommand().sendCommand(channel);
        new GetVoipH248Entry0Command().sendCommand(channel);
        new GetVoipEnableCommand().sendCommand(channel);
        new GetVoipStatusCommand().sendCommand(channel);
        new GetWanInfoCommand().sendCommand(channel);
        new VoIpEphemeralTermIdCommand().sendCommand(channel);
        new SetWanDhcpStateCommand().sendCommand(channel);
        new SetVoipH248EphemeralTermIdUniformCommand().sendCommand(channel);
        new SetVoipH248MgControllerCommand().sendCommand(channel);
        new SetVoipH248MgControllerPortCommand().sendCommand(channel);
        new VoIPCommand().sendCommand(channel);
        new SetVoipPhysicalTermIdCommand().sendCommand(channel);
        new SetVoipH248SbMgControllerCommand().sendCommand(channel);
        new SetVoipH248SbMgControllerPortCommand().sendCommand(channel);
        new GetXponLoidAuthInfoCommand().sendCommand(channel);
        new GetXponLoidAuthStatusCommand().sendCommand(channel);
        new SetVoipH248DeviceIdCommand().sendCommand(channel);
        new GetEntryCwmpCommand().sendCommand(channel);
        new GetVoipBasicCommonCommand().sendCommand(channel);
        new GetItmsConfigCommand().sendCommand(channel);
        new SetVoipAdvancedCommitCommand().sendCommand(channel);
        new SetTr069AcsUsernameCommand().sendCommand(channel);
        new ModifyVlanWanCommand().sendCommand(channel);
        new RebootCommand(CommandType.EG_REBOOT).sendCommand(channel);
        new ModifyTr069WanCommand().sendCommand(channel);
        new SetCommitGponOnuCommand().sendCommand(channel);
        new SetDhcpStateCommand().sendCommand(channel);
        new GetDeviceInfoExtendVerCommand().sendCommand(channel);
        new SetXponLoidAuthInfoPwdCommand().sendCommand(channel);
        new GponGetPasswordCommand().sendCommand(channel);
        new SetXponLoidAuthInfoLoidCommand().sendCommand(channel);
        new GponGetAuthStatusCommand().sendCommand(channel);
        new GponGetSnCommand().sendCommand(channel);
        new GponSnCommand().sendCommand(channel);
        new CheckPonTypeCommand().sendCommand(channel);
        new ClearCommand().sendCommand(channel);
        new HeartbeatCommand(CommandType.EG_HEARTBEAT).sendCommand(channel);
        new TftpUpdateVersionCommand().sendCommand(channel);
        new LoginCommand().sendCommand(channel);
        new GponSetPasswordCommand().sendCommand(channel);
        new GetDdmi2Command().sendCommand(channel);
        new GetVoipBasicEntry0Command().sendCommand(channel);
        new GetVoipAdvancedCommonCommand().sendCommand(channel);
        new ModifyActiveCommand().sendCommand(channel);

    }

    /**
     * Turns optical mapping to LAN off before the base reset and returns that command's result,
     * ignoring the base result. stop does the opposite and turns the mapping on.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        Command command = dispatcher.getCommand(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean state = (boolean) dispatcher.execute(command);
        super.reset();
        return state;

    }

    /**
     * Reads the password through the GPON ONU password query, not the G_GET_GPON_PASSWORD query
     * that getGponPassword uses.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        super.getAuthPassword();
        Command command = dispatcher.getCommand(CommandType.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        return (String) dispatcher.execute(command);
    }

    /**
     * Combines two device queries into a new DeviceInfo that holds only extend version, operator
     * and PON type. As a side effect it records in DeviceState whether the build date is at or
     * after the earlier threshold and the operator is 'cmcc' in any letter case. Because an
     * unparseable date counts as new enough, such firmware on that operator is flagged true.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        DeviceInfo info = new DeviceInfo();

        final Command getExtendVerCommand = dispatcher.getCommand(CommandType.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo)dispatcher.execute(getExtendVerCommand);
        Command getPontype= dispatcher.getCommand(CommandType.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) dispatcher.execute(getPontype);

        //扩展版本信息
        String extendVersion = deviceInfo.extendVersion;

        boolean CTCC = false;
        // Stays at the maximum date unless the extend version yields a three-part timestamp. The
        // maximum date makes isFirmwareAtLeast201804 answer true.
        Date firmDate = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extendVersion)){
            final String[] splits = extendVersion.trim().split("_");
            final SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (splits.length==3) {
                    firmDate = formater.parse(splits[2]);
                }
            } catch (ParseException e) {
            }
        }


        info.extendVersion = deviceInfo.extendVersion;
        info.operator = deviceInfo.operator;
        info.ponType = ponType;
        // equalsIgnoreCase accepts 'cmcc', 'CMCC' or 'Cmcc'; operator must be non-null at this
        // point.
        CTCC = isFirmwareAtLeast201804(firmDate) && (info.operator.equalsIgnoreCase("cmcc"));
        DeviceState.getInstance().setNewCmccFirmware(CTCC);
       return info;
    }


    /**
     * Wraps the base MAC in EponAuthInfo, without the PON type check that getEponAuthStatus makes.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        Command command = dispatcher.getCommand(CommandType.E_GET_BASE_MAC.ordinal());
        String mac = (String) dispatcher.execute(command);
        return new EponAuthInfo(mac);
    }

    /**
     * Returns null without querying the device unless the PON type cached in DeviceState is EPON.
     * The live query in getPonType is not consulted.
     */
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        Command command = dispatcher.getCommand(CommandType.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) dispatcher.execute(command);
    }

    /**
     * Sends two queries, serial number then password, and pairs them; no PON type check is made.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        Command sn = dispatcher.getCommand(CommandType.G_GET_GPON_SN.ordinal());
        String sn1 = (String) dispatcher.execute(sn);
        Command password = dispatcher.getCommand(CommandType.G_GET_GPON_PASSWORD.ordinal());
        String password1 = (String) dispatcher.execute(password);
        return new GponAuthInfo(sn1, password1);
    }

    /**
     * Returns null unless DeviceState holds GPON. PON id and registration status come from the
     * registration query and the register-auth state from the auth-status query, merged into a
     * fresh object.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        GponAuthStatus result = new GponAuthStatus();
        Command authStatusCommand = dispatcher.getCommand(CommandType.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus authStatus = (GponAuthStatus) dispatcher.execute(authStatusCommand);
        Command regCommand = dispatcher.getCommand(CommandType.G_GET_GPON_REG.ordinal());
        GponAuthStatus registrationStatus = (GponAuthStatus) dispatcher.execute(regCommand);
        result.setPonId(registrationStatus.getPonId());
        result.setRegStatus(registrationStatus.getRegStatus());
        result.setRegisterAuthState(authStatus.getRegisterAuthState());
        return result;
    }

    /**
     * Same query as the password half of getGPONAuthInfo.
     */
    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        super.getGponPassword();
        Command password = dispatcher.getCommand(CommandType.G_GET_GPON_PASSWORD.ordinal());
        return (String) dispatcher.execute(password);
    }

    /**
     * Built from three queries. Hardware version, software version and model name come from the
     * ITMS auth info query, and serial number and OUI each come from their own query.
     * setItmsAuthInfo uses it to fill in missing fields.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        Command deviceInfoCommand = dispatcher.getCommand(CommandType.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo deviceInfo = (ItmsAuthInfo) dispatcher.execute(deviceInfoCommand);
        Command serialNumberCommand = dispatcher.getCommand(CommandType.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String serialNumber = (String) dispatcher.execute(serialNumberCommand);
        Command oiuCommand = dispatcher.getCommand(CommandType.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) dispatcher.execute(oiuCommand);

        itmsAuthInfo.hardwareVersion = deviceInfo.hardwareVersion;
        itmsAuthInfo.softwareVersion = deviceInfo.softwareVersion;
        itmsAuthInfo.modelName = deviceInfo.modelName;
        itmsAuthInfo.serialNumber = serialNumber;
        itmsAuthInfo.manufacturerOUI = oui;
        return itmsAuthInfo;
    }


    /**
     * setItmsConfig reads this current configuration to decide which fields it must send.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        Command command = dispatcher.getCommand(CommandType.EG_GET_ITMSCONFIG.ordinal());
        return (Tr069Config) dispatcher.execute(command);
    }

    /**
     * Inform state and request state come from the CWMP entry query, and the issue result from the
     * device account query.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        Command informStateCommand = dispatcher.getCommand(CommandType.EG_GET_ENTRY_CWMP.ordinal());
        ItmsStatus reqStateItms = (ItmsStatus) dispatcher.execute(informStateCommand);
        Command broadBandAccountCommand = dispatcher.getCommand(CommandType.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus issueResultItms = (ItmsStatus) dispatcher.execute(broadBandAccountCommand);
        return new ItmsStatus(reqStateItms.getInformState(), issueResultItms.getIssueResult(), reqStateItms.getReqState());
    }

    /**
     * Passes the PON type cached in DeviceState to the query as its argument.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        Command getLoidAuthInfoCommand = dispatcher.getCommand(CommandType.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        LoidAuthInfo result = (LoidAuthInfo) dispatcher.execute(getLoidAuthInfoCommand, DeviceState.getInstance().getPonType());
        return result;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        Command getLoidAuthInfoCommand = dispatcher.getCommand(CommandType.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        return (LoidAuthStatus) dispatcher.execute(getLoidAuthInfoCommand);
    }


    /**
     * Calls getDeviceInfo, which sends two commands and updates the DeviceState firmware flag as a
     * side effect. The checks are case-sensitive and ordered, so a version containing both 'CMCC'
     * and 'CTCC' yields CMCC. An empty version, or one containing none of the three, falls back to
     * the base operator.
     */
    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        //扩展版本信息
        String extendVersion = getDeviceInfo().extendVersion;

        if (!TextUtils.isEmpty(extendVersion)) {
            //包含 cmcc
            if (extendVersion.contains("CMCC")) {
                return AreaCodeInfo.Operator.CMCC;
            } else if (extendVersion.contains("CTCC")) {
                //包含 ctcc
                return AreaCodeInfo.Operator.CTCC;
            } else if (extendVersion.contains("CUCC")) {
                //包含 cucc
                return AreaCodeInfo.Operator.CUCC;
            }
        }

        return super.getOperator();
    }

    /**
     * Optical power comes from the DDMI1 query; getOtherStatistics uses DDMI2.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        Command getOpticalPowerCommand = dispatcher.getCommand(CommandType.EG_GET_DDMI1.ordinal());
        OpticalPower result = (OpticalPower) dispatcher.execute(getOpticalPowerCommand);
        return result;
    }

    /**
     * Walks registration in three stages and stops at the first stage that has not succeeded. The
     * OLT result is returned unless it is REGISTER_OLT_OK, the connection result unless it is
     * REGISTER_CHANNEL_OK, and otherwise the completion result. A device still attaching to the
     * OLT costs one query; a fully registered one costs three.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        LogUtil.debug(tag, "getRegisterStatus: acs reg olt");
        Command getRegisterStatusCommandOlt = dispatcher.getCommand(CommandType.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        AcsRegStatus.RegisterProcess registerStatusOlt = (AcsRegStatus.RegisterProcess) dispatcher.execute(getRegisterStatusCommandOlt);
        if (registerStatusOlt.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK) {
            LogUtil.debug(tag, "getRegisterStatus: acs reg acsconn");
            Command getRegisterStatusCommandConn = dispatcher.getCommand(CommandType.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            AcsRegStatus.RegisterProcess registerStatusConn = (AcsRegStatus.RegisterProcess) dispatcher.execute(getRegisterStatusCommandConn);
            if (registerStatusConn.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK) {
                LogUtil.debug(tag, "getRegisterStatus: acs reg complete");
                Command getRegisterStatusCommandComplete = dispatcher.getCommand(CommandType.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                AcsRegStatus.RegisterProcess registerStatusComplete = (AcsRegStatus.RegisterProcess) dispatcher.execute(getRegisterStatusCommandComplete);
                LogUtil.debug(tag, "getRegisterStatus: acs reg return completereg");
                return registerStatusComplete;
            }
            LogUtil.debug(tag, "getRegisterStatus: acs reg return tr069");
            return registerStatusConn;
        }
        LogUtil.debug(tag, "getRegisterStatus: acs reg return loidauth");
        return registerStatusOlt;
    }

    /**
     * Returns IPTV when any WAN in the possibly cached list is bound and has the IPTV or OTHER
     * service model. An empty list, or one with no such WAN, gives INTERNET. setSimulationMode
     * matches the same two models when switching to IPTV.
     */
    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        for (Wan wan : getWans()) {
            if (wan.bind == true && (wan.serviceModel == Wan.ServiceModel.IPTV || wan.serviceModel == Wan.ServiceModel.OTHER)) {
                return OnuConst.SimulationMode.IPTV;
            }
        }
        return OnuConst.SimulationMode.INTERNET;
    }

    /**
     * Starts from the basic-common response and overlays fields from four more queries. The SIP
     * domain comes from advanced common; display number, auth name, password, display name and
     * port enable from basic entry 0. H.248 device id, ports, controllers and ephemeral term
     * settings come from H.248 common, and the physical term id from H.248 entry 0. Unlike
     * getVoipStatus, it does not call the base method first.
     */
    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        Command voipBasicCommonCommand = dispatcher.getCommand(CommandType.EG_GET_VOIPBASICCOMMON.ordinal());
        VoIP voip = (VoIP) dispatcher.execute(voipBasicCommonCommand);
        Command voipBasicEntry0Command = dispatcher.getCommand(CommandType.EG_GET_VOIPBASICENTRY0.ordinal());
        VoIP basicEntry0 = (VoIP) dispatcher.execute(voipBasicEntry0Command);
        Command voipAdvancedCommonCommand = dispatcher.getCommand(CommandType.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoIP advancedCommon = (VoIP) dispatcher.execute(voipAdvancedCommonCommand);
        voip.setVoIPAdvancedSIPDomain(advancedCommon.getVoIPAdvancedSIPDomain());

        voip.setVoIPBasicSIPDisplayNumber(basicEntry0.getVoIPBasicSIPDisplayNumber());
        voip.setVoIPBasicSIPAuthenticationName(basicEntry0.getVoIPBasicSIPAuthenticationName());
        voip.setVoIPBasicSIPPassword(basicEntry0.getVoIPBasicSIPPassword());
        voip.setVoIPBasicSIPDisplayName(basicEntry0.getVoIPBasicSIPDisplayName());
        voip.setVoIPBasicPortEnable(basicEntry0.isVoIPBasicPortEnable());

        Command getVoIPH248Command = dispatcher.getCommand(CommandType.EG_GET_VOIPH248_COMMON.ordinal());
        VoIP h248 = (VoIP) dispatcher.execute(getVoIPH248Command);
        Command getVoIPH248Command1 = dispatcher.getCommand(CommandType.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoIP h2481 = (VoIP) dispatcher.execute(getVoIPH248Command1);
        voip.setVoIPH248DeviceID(h248.getVoIPH248DeviceID());
        voip.setVoIPH248MGPort(h248.getVoIPH248MGPort());
        voip.setVoIPH248MGControler(h248.getVoIPH248MGControler());
        voip.setVoIPH248MGControlerPort(h248.getVoIPH248MGControlerPort());
        voip.setVoIPH248SBMGControler(h248.getVoIPH248SBMGControler());
        voip.setVoIPH248SBMGControlerPort(h248.getVoIPH248SBMGControlerPort());
        voip.setVoIPH248EphemeralTermIDNum(h248.getVoIPH248EphemeralTermIDNum());
        voip.setVoIPH248EphemeralTermIDUniform(h248.isVoIPH248EphemeralTermIDUniform());
        voip.setVoIPH248PhysicalTermID(h2481.getVoIPH248PhysicalTermID());
        LogUtil.debug(tag, "getVoIP: " + voip.toString());
        return voip;
    }

    /**
     * When VoIP is disabled it reports initializing without sending the status query.
     */
    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        super.getVoipStatus();
        Command getVoipEnableCommand = dispatcher.getCommand(CommandType.EG_GET_VOIP_ENABLE.ordinal());
        boolean enable = (boolean) dispatcher.execute(getVoipEnableCommand);
        if (enable) {
            Command command = dispatcher.getCommand(CommandType.EG_GET_VOIP_STATUS.ordinal());
            return (VoIPCommon.VoipStatus) dispatcher.execute(command);
        } else {
            return VoIPCommon.VoipStatus.initializing;
        }
    }

    /**
     * Refetches when the cache is stale, missing or older than cacheTimeoutMs, and otherwise
     * serves cachedWans. The returned list is the cached instance itself, so a caller that changes
     * it changes what later calls see until the next refetch. A null or empty fetch returns a
     * separate empty list, and a null fetch also leaves cachedWans null, so the next call
     * refetches.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        final ArrayList<Wan> wans = new ArrayList<>();
        // With wansFetchedAt at 1000 and cacheTimeoutMs at 3000, a call at 4000 serves the cache
        // (3000 elapsed, not above the limit), while a call at 4001 refetches.
        if (wansStale || cachedWans == null || (System.currentTimeMillis() - wansFetchedAt) > cacheTimeoutMs) {
            final Command command = dispatcher.getCommand(CommandType.EG_GET_WAN_INFO.ordinal());
            // The cast succeeds for an ArrayList or null; any other return type throws
            // ClassCastException.
            final ArrayList<Wan> fetched = (ArrayList<Wan>) dispatcher.execute(command);
            cachedWans = fetched;
            wansFetchedAt = System.currentTimeMillis();
            wansStale = false;
            if (fetched == null || fetched.size() == 0) {
                return wans;
            }
            wans.addAll(fetched);
        }
        if (cachedWans == null) {
            cachedWans = new ArrayList<>();
        }
        return cachedWans;
    }


    /**
     * Fixed value, not read from the device.
     */
    @Override
    public int getWanCount() {
        return 1000;
    }

    /**
     * Ignores ponType and forwards user as changePassword's password and password as its remoteIp.
     * It therefore triggers the TFTP update and its 15-second wait.
     */
    @Override
    public boolean setCredentials(String user, String password, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return changePassword(user, password);
    }

    /**
     * Sends the DHCP state command with bind; refresh reads the same state back.
     */
    @Override
    public boolean setEnabled(boolean bind) throws IOException, InterruptedException {
        Command command = dispatcher.getCommand(CommandType.EG_SET_DHCP_STATE.ordinal());
        return (boolean) dispatcher.execute(command, bind);
    }

    /**
     * Always false; no device query is made.
     */
    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        return false;
    }

    /**
     * After the base call, returns the optical state reported by the device.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        Command command = dispatcher.getCommand(CommandType.EG_GET_OPTICAL_STATE.ordinal());
        return (boolean) dispatcher.execute(command);
    }

    /**
     * Queried directly on every call, bypassing the WAN cache. createWan uses it to find the IPTV
     * interface.
     */
    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        Command command = dispatcher.getCommand(CommandType.EG_GET_LANMODE.ordinal());
        List<RawWan> result = (List<RawWan>) dispatcher.execute(command);
        return result;
    }

    @Override
    public boolean start() throws IOException, InterruptedException {
        return super.start();

    }

    /**
     * Turns optical mapping to LAN on before the base stop and returns that command's result,
     * ignoring the base result. prepareRegisterConfig calls it when ConfigUtils is enabled.
     */
    @Override
    public boolean stop() throws IOException, InterruptedException {

        Command command = dispatcher.getCommand(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean state = (boolean) dispatcher.execute(command);
        super.stop();
        return state;
    }

    /**
     * Reads the DHCP state that setEnabled writes.
     */
    @Override
    public boolean refresh() throws IOException, InterruptedException {
        Command getStateCommand = dispatcher.getCommand(CommandType.EG_GET_DHCP_STATE.ordinal());
        return (boolean) dispatcher.execute(getStateCommand);
    }

    /**
     * Marks the cache stale first, then sends up to three commands. The active-state command goes
     * out only when getActive is not -1 and the firmware is at or after the later threshold, with
     * unknown firmware counting as new. TR069 WANs then use only the TR069 modify and return its
     * result. Otherwise PPPOE and STATIC send their own modify with its result ignored, and the
     * VLAN modify runs last and decides the returned ErrorNO.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        wansStale = true;
        // Short-circuit && evaluates isFirmwareAtLeast202004 only when getActive is not -1, so a
        // value of -1 saves one extend-version query.
        if (wan.getActive() != -1 && isFirmwareAtLeast202004()) {
            Command command = dispatcher.getCommand(CommandType.EG_MODIFY_ACTIVE.ordinal());
            dispatcher.execute(command, wan);
        }

        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            final Command modifyCommand = dispatcher.getCommand(CommandType.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.ErrorNO) dispatcher.execute(modifyCommand, wan);
        }
        switch (wan.getNetModel()) {
            case PPPOE:
                Command command = dispatcher.getCommand(CommandType.EG_MODIFY_PPPOE_WAN.ordinal());
                dispatcher.execute(command, wan);
                break;
            case STATIC:
                Command command1 = dispatcher.getCommand(CommandType.EG_MODIFY_NET_INFO_WAN.ordinal());
                dispatcher.execute(command1, wan);
                break;
            // Other net models go straight to the VLAN step.
            default:
                break;
        }
        Command vlanCommand = dispatcher.getCommand(CommandType.EG_MODIFY_VLAN_WAN.ordinal());
        return (Wan.ErrorNO) dispatcher.execute(vlanCommand, wan);

    }

    /**
     * Switches the active partition, then rewrites the stored ITMS identity from the first DAO
     * record. EPON and GPON each replace the OUI with their own value, while other types keep the
     * stored one. The serial becomes a fixed prefix, then the OUI, then the last six characters of
     * the stored serial. The rewritten record is sent through setItmsAuthInfo, whose result
     * replaces the partition result.
     */
    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);
        final Command commandPonType = dispatcher.getCommand(CommandType.EG_ACTIVE_PARTITION.ordinal());
        boolean result = (boolean) dispatcher.execute(commandPonType, ponType);

        try {
            final List<ItmsAuthInfo> itmsConfigs = itmsAuthDao.queryAll();
            if (itmsConfigs != null && itmsConfigs.size() != 0) {
                String oui;
                final String sn;
                // Only the first record is used, however many queryAll returns.
                final ItmsAuthInfo itmsAuthInfo = itmsConfigs.get(0);
                oui = itmsAuthInfo.manufacturerOUI;
                sn = itmsAuthInfo.serialNumber;
                switch (ponType) {
                    case EPON:
                        oui = "534545";
                        break;
                    case GPON:
                        oui = "534547";
                        break;
                    default:
                        break;
                }
                // Example: a stored serial ending in '345678' with EPON gives '53656' + '534545' +
                // '345678'. The stored serial must be non-null and at least six characters long; a
                // shorter one makes substring throw, and that exception is not caught here.
                final String snNew = "53656" + oui + sn.substring(sn.length() - 6);
                itmsAuthInfo.manufacturerOUI = oui;
                itmsAuthInfo.serialNumber = snNew;
                result = setItmsAuthInfo(itmsAuthInfo);
            } else {
                LogUtil.warn(tag, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            // A database failure is only logged, leaving result as the partition command's answer.
            e.printStackTrace();
        }
        // Short-circuit && runs commit, with its reset and 10-second wait, only when result is
        // true.
        return result && commit();
    }

    /**
     * Returns the base result; the return value of stop is not used.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean result = super.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        if (ConfigUtils.isEnabled()) {
            stop();
        }

        return result;
    }

    /**
     * Chooses the STATIC2 query when the date from getLastUpdateTime is at or after the threshold,
     * and the STATIC query otherwise. getLastUpdateTime falls back to the base date rather than a
     * maximum date, so for firmware without a parseable timestamp the choice depends on what the
     * base returns.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        final Date lastUpdateTime = getLastUpdateTime();
        final Date newDate = parseDate("201706300000");
        if (newDate.compareTo(lastUpdateTime) <= 0) {
            Command command = dispatcher.getCommand(CommandType.EG_GET_PON_RTX_STATIC2.ordinal());
            return (WanStatistics) dispatcher.execute(command);
        } else {
            Command command = dispatcher.getCommand(CommandType.EG_GET_PON_RTX_STATIC.ordinal());
            return (WanStatistics) dispatcher.execute(command);
        }

    }

    /**
     * Sends the DHCP relay state command for one interface; createWan uses it for a newly created
     * IPTV WAN.
     */
    @Override
    public boolean setRouting(String interfaceName, boolean enable) throws IOException, InterruptedException {
        Command command = dispatcher.getCommand(CommandType.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        return (boolean) dispatcher.execute(command, interfaceName, enable);
    }

    /**
     * Sends the ACS register command without arguments; loidAuthInfo reaches only the base method.
     */
    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        Command registerCommand = dispatcher.getCommand(CommandType.EG_SET_ACS_REGISTE.ordinal());
        return (boolean) dispatcher.execute(registerCommand);
    }

    /**
     * Sets the password, commits the GPON ONU settings, then saves the database. Each result is
     * stored before they are combined, so all three commands are always sent, and the method is
     * true only if all three succeed.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        Command setAuthPasswordCommand = dispatcher.getCommand(CommandType.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        boolean result1 = (boolean) dispatcher.execute(setAuthPasswordCommand, password);
        Command saveAuthPassword = dispatcher.getCommand(CommandType.EG_SET_COMMIT_GPON_ONU.ordinal());
        boolean result2 = (boolean) dispatcher.execute(saveAuthPassword);
        Command saveCommand = dispatcher.getCommand(CommandType.EG_SET_SAVE_DB.ordinal());
        boolean result3 = (boolean) dispatcher.execute(saveCommand);
        return result1 && result2 && result3;
    }

    /**
     * Writes the MAC taken from the given info; the argument must be non-null.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo result) throws IOException, InterruptedException {
        super.setEponAuthInfo(result);
        Command command = dispatcher.getCommand(CommandType.EG_SET_BASE_MAC.ordinal());
        return (boolean) dispatcher.execute(command, result.getMac());
    }

    /**
     * Returns false, skipping even the base method, unless DeviceState holds GPON. Serial and
     * password are both sent, even when the serial write fails.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo result) throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(result);
        String sn = result.getSn();
        String password = result.getPassword();

        Command snCommand = dispatcher.getCommand(CommandType.G_SET_GPON_SN.ordinal());
        boolean snResult = (boolean) dispatcher.execute(snCommand, sn);

        Command passwordCommand = dispatcher.getCommand(CommandType.G_SET_GPON_PASSWORD.ordinal());
        boolean passwordResult = (boolean) dispatcher.execute(passwordCommand, password);

        return snResult && passwordResult;
    }

    /**
     * Writes only the password, without the PON type check that setGPONAuthInfo makes.
     */
    @Override
    public boolean setGponPassword(String gponPassword) throws IOException, InterruptedException {
        super.setGponPassword(gponPassword);
        Command password = dispatcher.getCommand(CommandType.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) dispatcher.execute(password, gponPassword);
    }

    /**
     * If any of hardware version, software version or model name is empty, all three are
     * overwritten from the device through getItmsAuthInfo, which changes the caller's object. OUI
     * and serial must both be non-empty. The OUI is written first and the serial only after the
     * OUI write succeeds, so a failed OUI write leaves the serial untouched and returns false.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        boolean result;

        if (TextUtils.isEmpty(itmsAuthInfo.hardwareVersion) || TextUtils.isEmpty(itmsAuthInfo.softwareVersion) || TextUtils.isEmpty(itmsAuthInfo.modelName)) {
            ItmsAuthInfo deviceInfo = getItmsAuthInfo();
            itmsAuthInfo.hardwareVersion = deviceInfo.hardwareVersion;
            itmsAuthInfo.softwareVersion = deviceInfo.softwareVersion;
            itmsAuthInfo.modelName = deviceInfo.modelName;
        }

        // The base method receives the object after the fill-in above.
        super.setItmsAuthInfo(itmsAuthInfo);
        String manufacturerOUI = itmsAuthInfo.manufacturerOUI;
        String serialNumber = itmsAuthInfo.serialNumber;
        if (!TextUtils.isEmpty(manufacturerOUI) && !TextUtils.isEmpty(serialNumber)) {
            Command oui = dispatcher.getCommand(CommandType.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            boolean ouiResult = (boolean) dispatcher.execute(oui, manufacturerOUI);
            if (ouiResult) {
                Command sn = dispatcher.getCommand(CommandType.EG_SET_CPE_MANUFACTURERSN.ordinal());
                result = (boolean) dispatcher.execute(sn, serialNumber);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Compares the requested TR069 settings with the device's current ones and sends only the
     * fields that isNonEmptyEqual does not report as matching: URL, ACS user and password, and
     * connection-request user and password. Results of unsent fields stay true, so they count as
     * success. Commit and database save run only when at least one field was sent; if nothing
     * differs, no write happens and the method returns true.
     */
    @Override
    public boolean setItmsConfig(Tr069Config itmsConfig) throws IOException, InterruptedException {
        super.setItmsConfig(itmsConfig);
        // Current device configuration used as the comparison baseline; this costs one query
        // before any write.
        Tr069Config itmsConfigBak = getItmsConfig();
        boolean result1 = true;
        boolean result2 = true;
        boolean result3 = true;
        boolean result4 = true;
        boolean result5 = true;
        boolean result6 = true;
        boolean result7 = true;
        boolean updateFlag = false;
        if (!isNonEmptyEqual(itmsConfigBak.getUrl(), itmsConfig.getUrl())) {
            Command url = dispatcher.getCommand(CommandType.EG_SET_TR069ACS_URL.ordinal());
            result1 = (boolean) dispatcher.execute(url, itmsConfig.getUrl());
            updateFlag = true;
        }
        if (!isNonEmptyEqual(itmsConfigBak.getAcsUser(), itmsConfig.getAcsUser())) {
            Command username = dispatcher.getCommand(CommandType.EG_SET_TR069ACS_USERNAME.ordinal());
            result2 = (boolean) dispatcher.execute(username, itmsConfig.getAcsUser());
            updateFlag = true;
        }
        if (!isNonEmptyEqual(itmsConfigBak.getAcsPassword(), itmsConfig.getAcsPassword())) {
            Command password = dispatcher.getCommand(CommandType.EG_SET_TR069ACS_PASSWORD.ordinal());
            result3 = (boolean) dispatcher.execute(password, itmsConfig.getAcsPassword());
            updateFlag = true;
        }
        if (!isNonEmptyEqual(itmsConfigBak.getRequestUser(), itmsConfig.getRequestUser())) {
            Command requestUserName = dispatcher.getCommand(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            result4 = (boolean) dispatcher.execute(requestUserName, itmsConfig.getRequestUser());
            updateFlag = true;
        }
        if (!isNonEmptyEqual(itmsConfigBak.getRequestPassword(), itmsConfig.getRequestPassword())) {
            Command requestPassword = dispatcher.getCommand(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            result5 = (boolean) dispatcher.execute(requestPassword, itmsConfig.getRequestPassword());
            updateFlag = true;
        }
        // The commit precedes the database save, the same order setAuthPassword and setVoIP use.
        if (updateFlag) {
            Command commit = dispatcher.getCommand(CommandType.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            result6 = (boolean) dispatcher.execute(commit);
            Command saveCommand = dispatcher.getCommand(CommandType.EG_SET_SAVE_DB.ordinal());
            result7 = (boolean) dispatcher.execute(saveCommand);
        }
        return result1 && result2 && result3 && result4 && result5 && result6 && result7;
    }

    /**
     * An empty LOID is not sent and makes the method return false even if the password was
     * written, because loidResult starts false. An empty password is skipped and counts as
     * success, because passwordResult starts true. For example, an accepted LOID with an empty
     * password returns true.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);

        String loid = loidAuthInfo.getLoid();
        String password = loidAuthInfo.getPassword();
        boolean loidResult = false;
        boolean passwordResult = true;
        if (!TextUtils.isEmpty(loid)) {
            Command command = dispatcher.getCommand(CommandType.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            loidResult = (boolean) dispatcher.execute(command, loid);
        }
        if (!TextUtils.isEmpty(password)) {
            Command command = dispatcher.getCommand(CommandType.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            passwordResult = (boolean) dispatcher.execute(command, password);
        }
        return loidResult && passwordResult;
    }

    /**
     * Picks the interface-name fragment for the mode. INTERNET and any unlisted mode use INTERNET;
     * IPTV uses IPTV or OTHER depending on whether DeviceState reports an IPTV service. Every WAN
     * whose interface name contains that fragment gets the LAN mode command, and only the last
     * match's result counts. With no match the result stays FAIL and the method returns false.
     */
    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        Wan.ErrorNO result = Wan.ErrorNO.FAIL;
        String serviceName = Wan.ServiceModel.INTERNET.toString();
        switch (simulationMode) {
            case INTERNET:
                serviceName = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:

                serviceName = DeviceState.getInstance().hasIptvService() ? Wan.ServiceModel.IPTV.toString() : Wan.ServiceModel.OTHER.toString();

                break;
            default:
                break;
        }

        // Uses getWans, which may serve the cached list; this method does not mark the cache stale
        // afterwards.
        for (Wan wan : getWans()) {
            if (wan.getInterfaceName().contains(serviceName)) {
                Command command = dispatcher.getCommand(CommandType.EG_SET_LANMODE.ordinal());
                result = (Wan.ErrorNO) dispatcher.execute(command, wan);

            }
        }
        return result == Wan.ErrorNO.SUCCESS;
    }

    /**
     * Writes the VoIP settings as a fixed sequence per protocol, sending the whole VoIP object to
     * each setter. It returns false at the first failed step, so later fields, the commits and the
     * database save are not sent. The protocol command always goes first, and an unknown protocol
     * returns false without sending anything.
     */
    @Override
    public boolean setVoIP(VoIP voIP) throws IOException, InterruptedException {
        switch (voIP.getVoIPSIPProtocol()) {
            // IMSSIP adds three steps that the SIP branch does not send: the SIP domain right
            // after the protocol, the display number, and an advanced commit after the basic
            // commit.
            case IMSSIP: {
                Command command = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                boolean voipSipProtocolResult = (boolean) dispatcher.execute(command, voIP);
                if (!voipSipProtocolResult) return false;


                Command mDomainCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                boolean voipSipDomainResult = (boolean) dispatcher.execute(mDomainCommand, voIP);
                if (!voipSipDomainResult) return false;

                Command mServerCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                boolean voipServerResult = (boolean) dispatcher.execute(mServerCommand, voIP);
                if (!voipServerResult) return false;

                Command mServerPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                boolean voipServerPortResult = (boolean) dispatcher.execute(mServerPortCommand, voIP);
                if (!voipServerPortResult) return false;

                Command mProxyServerCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                boolean voipSipProxyServerResult = (boolean) dispatcher.execute(mProxyServerCommand, voIP);
                if (!voipSipProxyServerResult) return false;

                Command mProxyServerPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                boolean voipSipProxyServerPortResult = (boolean) dispatcher.execute(mProxyServerPortCommand, voIP);
                if (!voipSipProxyServerPortResult) return false;

                Command mBackOutBoundServerCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                boolean voipSipOutBoundServerResult = (boolean) dispatcher.execute(mBackOutBoundServerCommand, voIP);
                if (!voipSipOutBoundServerResult) return false;

                Command mBackOutBoundServerPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                boolean voipSipOutBoundServerPortResult = (boolean) dispatcher.execute(mBackOutBoundServerPortCommand, voIP);
                if (!voipSipOutBoundServerPortResult) return false;

                Command backServerCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                boolean backServerResult = (boolean) dispatcher.execute(backServerCommand, voIP);
                if (!backServerResult) return false;

                Command displayNumberCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                boolean displayNumberResult = (boolean) dispatcher.execute(displayNumberCommand, voIP);
                if (!displayNumberResult) return false;

                Command userNameCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                boolean userNameResult = (boolean) dispatcher.execute(userNameCommand, voIP);
                if (!userNameResult) return false;

                Command passwordCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                boolean passwordResult = (boolean) dispatcher.execute(passwordCommand, voIP);
                if (!passwordResult) return false;

                Command sipDisplayNameCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                boolean sipDisplayNameResult = (boolean) dispatcher.execute(sipDisplayNameCommand, voIP);
                if (!sipDisplayNameResult) return false;

                Command portEnableCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                boolean portEnableResult = (boolean) dispatcher.execute(portEnableCommand, voIP);
                if (!portEnableResult) return false;

                // Basic commit, then advanced commit, then save. The save goes out only if both
                // commits succeeded.
                Command commitCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_COMMIT.ordinal());
                boolean commitResult = (boolean) dispatcher.execute(commitCommand);
                if (!commitResult) return false;

                Command advancedCommitCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                boolean advancedCommitResult = (boolean) dispatcher.execute(advancedCommitCommand);
                if (!advancedCommitResult) return false;

                Command mSaveResult = dispatcher.getCommand(CommandType.EG_SET_SAVE_DB.ordinal());
                boolean mSaveVoipResult = (boolean) dispatcher.execute(mSaveResult);
                if (!mSaveVoipResult) {
                    return false;
                }

                return true;
            }
            // Same order as IMSSIP, without the SIP domain, the display number and the advanced
            // commit.
            case SIP: {
                Command sipProtocolCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                boolean mProtocolResult = (boolean) dispatcher.execute(sipProtocolCommand, voIP);
                if (!mProtocolResult) return false;

                Command sipServerResult = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                boolean sipResult = (boolean) dispatcher.execute(sipServerResult, voIP);
                if (!sipResult) return false;

                Command sipServerPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                boolean sipServerPortResult = (boolean) dispatcher.execute(sipServerPortCommand, voIP);
                if (!sipServerPortResult) return false;

                Command sipProxyServerResult = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                boolean sipProxyResult = (boolean) dispatcher.execute(sipProxyServerResult, voIP);
                if (!sipProxyResult) return false;

                Command sipProxyServerPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                boolean sipProxyServerPortResult = (boolean) dispatcher.execute(sipProxyServerPortCommand, voIP);
                if (!sipProxyServerPortResult) return false;

                Command sipOutBoundServerResult = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                boolean sipOutBoundResult = (boolean) dispatcher.execute(sipOutBoundServerResult, voIP);
                if (!sipOutBoundResult) return false;

                Command sipOutBoundServerPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                boolean sipOutBoundServerPortResult = (boolean) dispatcher.execute(sipOutBoundServerPortCommand, voIP);
                if (!sipOutBoundServerPortResult) return false;

                Command prepareServerResult = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                boolean prepareResult = (boolean) dispatcher.execute(prepareServerResult, voIP);
                if (!prepareResult) return false;

                Command sipAuthNameCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                boolean sipAuthNameResult = (boolean) dispatcher.execute(sipAuthNameCommand, voIP);
                if (!sipAuthNameResult) return false;

                Command sipPasswordCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                boolean sipPasswordResult = (boolean) dispatcher.execute(sipPasswordCommand, voIP);
                if (!sipPasswordResult) return false;

                Command sipDisplayNameResultCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                boolean sipDisplayNameResult = (boolean) dispatcher.execute(sipDisplayNameResultCommand, voIP);
                if (!sipDisplayNameResult) return false;

                Command portEnableResultCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                boolean portEnableResult = (boolean) dispatcher.execute(portEnableResultCommand, voIP);
                if (!portEnableResult) return false;

                Command commitResultCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_COMMIT.ordinal());
                boolean commitResult = (boolean) dispatcher.execute(commitResultCommand);
                if (!commitResult) return false;

                Command saveResultCommand = dispatcher.getCommand(CommandType.EG_SET_SAVE_DB.ordinal());
                boolean saveResult = (boolean) dispatcher.execute(saveResultCommand);
                if (!saveResult) return false;

                return true;
            }
            // Starts with the same protocol command as the SIP branches, then writes the H.248
            // device id, MG port, MG and SB MG controllers with their ports, the ephemeral term id
            // uniform flag and count, and the physical term id. The basic commit runs before the
            // H.248 commit. Unlike the SIP branches, the H.248 commit and the save also receive
            // the VoIP object.
            case H248: {
                Command h248protocolCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                boolean h248Result = (boolean) dispatcher.execute(h248protocolCommand, voIP);
                if (!h248Result) return false;

                Command deviceIDCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPH248_DEVICEID.ordinal());
                boolean deviceIDResult = (boolean) dispatcher.execute(deviceIDCommand, voIP);
                if (!deviceIDResult) return false;

                Command mgPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPH248_MGPORT.ordinal());
                boolean mgPortResult = (boolean) dispatcher.execute(mgPortCommand, voIP);
                if (!mgPortResult) return false;

                Command mgControlerCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                boolean mgControlerResult = (boolean) dispatcher.execute(mgControlerCommand, voIP);
                if (!mgControlerResult) return false;

                Command mgControlerPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                boolean mgControlerPortResult = (boolean) dispatcher.execute(mgControlerPortCommand, voIP);
                if (!mgControlerPortResult) return false;

                Command subMgControlerCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                boolean subMgControlerResult = (boolean) dispatcher.execute(subMgControlerCommand, voIP);
                if (!subMgControlerResult) return false;

                Command subMgPortCommand = dispatcher.getCommand(CommandType.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                boolean subMgPortResult = (boolean) dispatcher.execute(subMgPortCommand, voIP);
                if (!subMgPortResult) return false;

                Command uniformCommand = dispatcher.getCommand(CommandType.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                boolean uniformResult = (boolean) dispatcher.execute(uniformCommand, voIP);
                if (!uniformResult) return false;

                Command ephemeralTermIDNumCommand = dispatcher.getCommand(CommandType.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                boolean ephemeralTermIDNumResult = (boolean) dispatcher.execute(ephemeralTermIDNumCommand, voIP);
                if (!ephemeralTermIDNumResult) return false;

                Command physicalTerimCommand = dispatcher.getCommand(CommandType.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                boolean physicalTerimResult = (boolean) dispatcher.execute(physicalTerimCommand, voIP);
                if (!physicalTerimResult) return false;

                Command commitVpipcommand = dispatcher.getCommand(CommandType.EG_SET_VOIPBASIC_COMMIT.ordinal());
                boolean commitVpipcommandResult = (boolean) dispatcher.execute(commitVpipcommand);
                if (!commitVpipcommandResult) return false;

                Command h248CommitCommand = dispatcher.getCommand(CommandType.EG_SET_VOIDH248_COMMIT.ordinal());
                boolean h248CommitResult = (boolean) dispatcher.execute(h248CommitCommand, voIP);
                if (!h248CommitResult) return false;

                Command mSaveResult = dispatcher.getCommand(CommandType.EG_SET_SAVE_DB.ordinal());
                boolean mSaveVoipResult = (boolean) dispatcher.execute(mSaveResult, voIP);
                if (!mSaveVoipResult) return false;

                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Live query of the device; the result is not stored in DeviceState. getEponAuthStatus,
     * getGponAuthStatus, setGPONAuthInfo and getLoidAuthInfo read DeviceState instead.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        Command getPontype= dispatcher.getCommand(CommandType.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) dispatcher.execute(getPontype);
        return ponType;
    }

    /**
     * Collects the GEM port, T-CONT and LLID strings from three queries into one object, without
     * checking the PON type.
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        LogUtil.debug(tag, "getLLIDReleated: ");
        LLIDReleated r = new LLIDReleated();
        Command command = dispatcher.getCommand(CommandType.EG_GET_GEMPORT.ordinal());
        String gemport = (String) dispatcher.execute(command);
        Command command2 = dispatcher.getCommand(CommandType.EG_GET_TCONTS.ordinal());
        String tconts = (String) dispatcher.execute(command2);
        Command command3 = dispatcher.getCommand(CommandType.EG_GET_LLID.ordinal());
        String llid = (String) dispatcher.execute(command3);
        r.GEMPORT = gemport;
        r.TCONTS = tconts;
        r.LLID = llid;
        return r;
    }

    /**
     * Returns the DDMI2 statistics after the base call.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        Command getWanDDMI2Command = dispatcher.getCommand(CommandType.EG_GET_DDMI2.ordinal());
        OtherStatistics  otherStatistics= (OtherStatistics)dispatcher.execute(getWanDDMI2Command);
        return otherStatistics;
    }


    /**
     * The only command sent is the TFTP update, with remoteIp as its argument; password is passed
     * only to the base method. It then sleeps 1000 + 14 * 1000 = 15 000 ms whatever the result, so
     * callers such as authenticate and setCredentials block for 15 seconds.
     */
    @Override
    public boolean changePassword(String password, String remoteIp) throws IOException, InterruptedException {
        super.changePassword(password, remoteIp);
        Command cmd = dispatcher.getCommand(CommandType.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean result = (boolean) dispatcher.execute(cmd, remoteIp);
        Thread.sleep(1000 + 14 * 1000);
        return result;
    }

}
