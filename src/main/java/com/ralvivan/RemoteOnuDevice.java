/*
 * Implements an optical network unit device whose operations are carried out by sending numbered
 * commands over a CommandChannel and casting each reply to the expected type. Most overrides first
 * call the base implementation and then query or update the device, so base-class bookkeeping runs
 * before the device is touched. setListener must be called first, because every device call goes
 * through the channel field it sets. Firmware age, taken from the device's extend version string,
 * decides whether some operations also send a save-database command or use the area-code commands.
 * Registration progress is polled in stages, with two flags caching the stages already passed.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.PlatformControllerFactory.PlatformController;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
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
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RemoteOnuDevice extends OnuBaseDevice {

    /**
     * Log tag used by getLLIDReleated and setPonType.
     */
    public final String TAG4 = RemoteOnuDevice.class.getName();

    /**
     * Set only by setListener, which must run before any method that sends a command, or those
     * methods fail on a null channel.
     */
    public CommandChannel channel;
    /**
     * Caches a successful LOID authentication so later getRegisterStatus polls skip that stage;
     * register clears it.
     */
    public boolean loidAuthed = false;
    /**
     * Caches a connected TR069 WAN so later getRegisterStatus polls skip that stage and its
     * five-second wait; register clears it.
     */
    public boolean tr069Connected = false;

    public RemoteOnuDevice(Context ctx, PlatformController callback) {
        super(ctx, callback);
    }

    /**
     * Delegates to setCredentials with a fixed password argument, so the caller's name and PON
     * type are the only inputs that vary.
     */
    @Override
    public boolean authenticate(String name, PonType type) throws IOException, InterruptedException {
        return setCredentials(name, "192.168.2.2", type);
    }

    /**
     * Runs the base reboot, then returns the boolean reply of one further device command; an
     * exception from either propagates.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        Command command1 = channel.getCommand(CommandId.EG_HEARTBEAT.ordinal());
        return (boolean) channel.send(command1);
    }

    /**
     * Returns the device's integer reply, or -1 when the send throws an IOException or
     * InterruptedException, so callers must treat -1 as a failed read rather than a count.
     */
    @Override
    public int getWanCount() {
        Command command = channel.getCommand(CommandId.EG_GET_RATE.ordinal());
        try {
            int division = (int) channel.send(command);
            return division;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Derives the firmware date from the device's extend version, for example "170501_1200" gives
     * 1 May 2017 12:00; when the version is empty or does not parse, the base implementation's
     * date is used instead.
     */
    @Override
    public Date getLastUpdateTime() throws IOException, InterruptedException {
        String version = getDeviceInfo().extendVersion;
        if (!TextUtils.isEmpty(version)) {
            version = version.trim();
            // DateFormat.parse(String) needs only a leading match, so text after the date part,
            // such as a build suffix, is ignored.
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
            try {
                return dataFormat.parse(version);
            } catch (ParseException e) {
            }

        }
        return super.getLastUpdateTime();
    }

    /**
     * The area-code argument is not consulted; configuration is required only when the fuse query
     * answers false, and a failed query counts as not required.
     */
    @Override
    public boolean isConfigRequired(AreaCodeInfo info) {
        return !isFuseEnabled();
    }

    /**
     * Reports the device's reply to the fuse query; this decides isConfigRequired and which LOID
     * status command getLoidAuthStatus sends.
     */
    private boolean isFuseEnabled() {
        Command command = channel.getCommand(CommandId.EG_GET_FUSE_PON.ordinal());
        try {
            return (boolean) channel.send(command);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the send threw, so a communication failure is treated as fuse enabled.
        return true;
    }

    /**
     * Runs the base save, then sends one further device command and returns its boolean reply.
     */
    @Override
    public boolean save() throws IOException, InterruptedException {
        super.save();
        Command command = channel.getCommand(CommandId.EG_REBOOT.ordinal());
        return (boolean) channel.send(command);
    }

    /**
     * Creates a WAN on the device, rejects a second WAN with an already used service model, then
     * records the device's own copy of the new WAN through the base implementation and saves the
     * database on older firmware.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // Fetches the current list from the device through getWans, so the duplicate check
        // reflects the device, not local state.
        if (hasSameServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        Command command = channel.getCommand(CommandId.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO errorNO = (Wan.ErrorNO) channel.send(command, wan);
        // A missing reply is treated as a plain failure so the checks below always compare against
        // a real error code.
        if (errorNO == null) {
            errorNO = Wan.ErrorNO.FAIL;
        }
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            command = channel.getCommand(CommandId.EG_GET_WAN_INFO.ordinal());
            // After a successful create the list is re-read so that the entry passed to the base
            // createWan is the one the device reports, not the caller's object.
            ArrayList<Wan> wans = (ArrayList) channel.send(command);
            // If the device reports success but then lists no WANs, the call still returns FAIL
            // and nothing is recorded in the base.
            if (wans == null || wans.size() == 0) {
                return Wan.ErrorNO.FAIL;
            }
            // Only the first listed WAN whose service model matches is recorded; the earlier
            // duplicate check means at most one is expected.
            for (Wan obj : wans) {
                if (obj.getServiceModel() == wan.getServiceModel()) {
                    super.createWan(obj);
                    break;
                }
            }
        }
        // A successful create becomes FAIL when saveDbIfNeeded returns false, even though the WAN
        // already exists on the device and in the base.
        if (errorNO == Wan.ErrorNO.SUCCESS && !saveDbIfNeeded()) {
            return Wan.ErrorNO.FAIL;
        }
        return errorNO;
    }

    /**
     * Mirrors createWan: the WAN must exist by service model, the device deletes it, the base
     * implementation is updated only on SUCCESS, and older firmware also gets a database save.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        if (!hasSameServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        Command command = channel.getCommand(CommandId.EG_DEL_WAN.ordinal());
        Wan.ErrorNO errorNO1 = (Wan.ErrorNO) channel.send(command, wan);
        // The caller's object, not a device copy, is passed to the base deleteWan.
        if (errorNO1 == Wan.ErrorNO.SUCCESS)
            super.deleteWan(wan);
        if (errorNO1 == Wan.ErrorNO.SUCCESS && !saveDbIfNeeded()) {
            return Wan.ErrorNO.FAIL;
        }
        return errorNO1;
    }

    /**
     * Sends the save-database command only on firmware dated before 170423_0000; on that date or
     * later it returns true without a call. Example: a last update of 170501_1200 returns true at
     * once, while 170101_0000 sends the command and returns its reply.
     */
    private boolean saveDbIfNeeded() throws IOException, InterruptedException {
        // getLastUpdateTime can itself send a device-info query, so each call here costs at least
        // one round trip.
        if (parseVersionDate("170423_0000").compareTo(getLastUpdateTime()) <= 0) {
            return true;
        }
        Command command = channel.getCommand(CommandId.EG_SET_SAVE_DB.ordinal());
        return (boolean) channel.send(command);
    }

    /**
     * Commits by sending a reset command and then either power-cycling the unit or waiting five
     * seconds, depending on the hardware version; the result is always true unless an exception is
     * thrown before the reset.
     */
    @Override
    public boolean commit() throws IOException, InterruptedException {
        super.commit();
        DeviceInfo deviceInfo = getDeviceInfo();
        boolean isHunanRkV1 = false;
        // The check is a substring test, so a hardware version of "V1.0" or "V1.05" both select
        // the power-cycle path; a null device info or empty version selects the five-second wait.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.hardwareVersion)
                && deviceInfo.hardwareVersion.contains("V1.0"))
            isHunanRkV1 = true;

        // Any exception from the reset command is swallowed so the power cycle or wait still
        // happens.
        try {
            Command command = channel.getCommand(CommandId.EG_RESET.ordinal());
            channel.send(command);
        } catch (Exception s) {
        }

        // The power-cycle path uses the inherited listener with one second between off and on; the
        // other path gives the device five seconds instead.
        if (isHunanRkV1) {
            listener.powerOff();
            Thread.sleep(1000);
            listener.powerOn();
        } else {
            Thread.sleep(5000);
        }
        return true;
    }

    /**
     * Stores the channel and binds each of the 76 feature modules to it; a null argument is
     * ignored and leaves the current channel in place.
     */
    @Override
    public void setListener(CommandChannel listener) {
        if (listener != null) {
            channel = listener;

            // Each call creates a new module instance, so calling setListener again binds fresh
            // instances to the new channel.
            new FeatureModule01().bind(listener);
            new FeatureModule02().bind(listener);
            new FeatureModule03().bind(listener);
            new FeatureModule04().bind(listener);
            new FeatureModule05().bind(listener);
            new FeatureModule06().bind(listener);
            new FeatureModule07().bind(listener);
            new FeatureModule08().bind(listener);
            new FeatureModule09().bind(listener);
            new FeatureModule10().bind(listener);
            new FeatureModule11().bind(listener);
            new FeatureModule12().bind(listener);
            new FeatureModule13().bind(listener);
            new FeatureModule14().bind(listener);
            new FeatureModule15().bind(listener);
            new FeatureModule16().bind(listener);
            new FeatureModule17().bind(listener);
            new FeatureModule18().bind(listener);
            new FeatureModule19().bind(listener);
            new FeatureModule20().bind(listener);
            new FeatureModule21().bind(listener);
            new FeatureModule22().bind(listener);
            new FeatureModule23().bind(listener);
            new FeatureModule24().bind(listener);
            new FeatureModule25().bind(listener);
            new FeatureModule26().bind(listener);
            new FeatureModule27().bind(listener);
            new FeatureModule28().bind(listener);
            new FeatureModule29().bind(listener);
            new FeatureModule30().bind(listener);
            new FeatureModule31().bind(listener);
            new FeatureModule32().bind(listener);
            new FeatureModule33().bind(listener);
            new FeatureModule34().bind(listener);
            new FeatureModule35().bind(listener);
            new FeatureModule36().bind(listener);
            new FeatureModule37().bind(listener);
            new FeatureModule38().bind(listener);
            new FeatureModule39().bind(listener);
            new FeatureModule40().bind(listener);
            new FeatureModule41().bind(listener);
            new FeatureModule42().bind(listener);
            new FeatureModule43().bind(listener);
            new FeatureModule44().bind(listener);
            new FeatureModule45().bind(listener);
            new FeatureModule46().bind(listener);
            new FeatureModule47().bind(listener);
            new FeatureModule48().bind(listener);
            new FeatureModule49().bind(listener);
            new FeatureModule50().bind(listener);
            new FeatureModule51().bind(listener);
            new FeatureModule52().bind(listener);
            new FeatureModule53().bind(listener);
            new FeatureModule54().bind(listener);
            new FeatureModule55().bind(listener);
            new FeatureModule56().bind(listener);
            new FeatureModule57().bind(listener);
            new FeatureModule58().bind(listener);
            new FeatureModule59().bind(listener);
            new FeatureModule60().bind(listener);
            new FeatureModule61().bind(listener);
            new FeatureModule62().bind(listener);
            new FeatureModule63().bind(listener);
            new FeatureModule64().bind(listener);
            new FeatureModule65().bind(listener);
            new FeatureModule66().bind(listener);
            new FeatureModule67().bind(listener);
            new FeatureModule68().bind(listener);
            new FeatureModule69().bind(listener);
            new FeatureModule70().bind(listener);
            new FeatureModule71().bind(listener);
            new FeatureModule72().bind(listener);
            new FeatureModule73().bind(listener);
            new FeatureModule74().bind(listener);
            new FeatureModule75().bind(listener);
            new FeatureModule76().bind(listener);
        }
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        return super.reset();
    }

    /**
     * Returns the device's GPON password reply cast to String; getGponPassword delegates here.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        Command command = channel.getCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        return (String) channel.send(command);
    }

    /**
     * The base result is discarded; the returned info is the device's reply, which
     * getLastUpdateTime and commit read.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        Command command = channel.getCommand(CommandId.EG_GET_DEV_INFO.ordinal());
        return (DeviceInfo) channel.send(command);
    }

    /**
     * Builds the EPON auth info from the device's base MAC reply only.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        Command command = channel.getCommand(CommandId.EG_GET_BASE_MAC.ordinal());
        String mac = (String) channel.send(command);
        return new EponAuthInfo(mac);
    }

    /**
     * Returns null without contacting the device unless the shared DeviceState says the PON type
     * is EPON.
     */
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (DeviceState.getInstance().getPonType() != PonType.EPON) {
            return null;
        }
        Command command = channel.getCommand(CommandId.E_GET_EPON_REG.ordinal());
        return (EponAuthStatus) channel.send(command);
    }

    /**
     * Sends two queries, serial number then password, and combines both replies into one
     * GponAuthInfo.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        Command command = channel.getCommand(CommandId.G_GET_GPON_SN.ordinal());
        String sn = (String) channel.send(command);
        command = channel.getCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String password = (String) channel.send(command);
        return new GponAuthInfo(sn, password);
    }

    /**
     * Returns null without contacting the device unless the shared DeviceState says the PON type
     * is GPON.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (DeviceState.getInstance().getPonType() != PonType.GPON) {
            return null;
        }
        Command command = channel.getCommand(CommandId.G_GET_GPON_REG.ordinal());
        return (GponAuthStatus) channel.send(command);
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return getAuthPassword();
    }

    /**
     * Builds the ITMS auth info from five separate device queries sent in sequence; an exception
     * on any of them aborts the whole read.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo local = new ItmsAuthInfo();
        Command command = channel.getCommand(CommandId.EG_GET_CPE_HARDWAREVERSION.ordinal());
        String version = (String) channel.send(command);
        local.hardwareVersion = version;
        command = channel.getCommand(CommandId.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        String version2 = (String) channel.send(command);
        local.softwareVersion = version2;
        command = channel.getCommand(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) channel.send(command);
        local.manufacturerOUI = oui;
        command = channel.getCommand(CommandId.EG_GET_CPE_MODELNAME.ordinal());
        String model = (String) channel.send(command);
        local.modelName = model;
        command = channel.getCommand(CommandId.EG_GET_CPE_SN.ordinal());
        String cpeSn = (String) channel.send(command);
        local.serialNumber = cpeSn;
        return local;
    }

    /**
     * Reads the five TR069 settings with one query each and returns them in the order the
     * Tr069Config constructor takes; setItmsConfig uses this to find which fields changed.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        Command command = channel.getCommand(CommandId.EG_GET_TR069ACS_URL.ordinal());
        String url = (String) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_TR069ACS_USERNAME.ordinal());
        String acs_name = (String) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_TR069ACS_PASSWORD.ordinal());
        String acs_pw = (String) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        String req_name = (String) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        String req_pw = (String) channel.send(command);
        return new Tr069Config(url, acs_name, acs_pw, req_name, req_pw);
    }

    /**
     * Collects the inform, connection-request and issue-result states in three queries; note the
     * constructor order differs from the query order.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        Command command = channel.getCommand(CommandId.EG_GET_TR069_STATUS_INFORM.ordinal());
        ItmsStatus.InformState informState = (ItmsStatus.InformState) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ItmsStatus.ConnReqState connReqState = (ItmsStatus.ConnReqState) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        ItmsStatus.IssueResult issueResult = (ItmsStatus.IssueResult) channel.send(command);
        return new ItmsStatus(informState, issueResult, connReqState);
    }

    /**
     * Fetches the LOID record in one query; a null reply would fail on the password read.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        Command command = channel.getCommand(CommandId.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo info = (LoidAuthInfo) channel.send(command);
        String pwd = info.getPassword();
        // A password that arrives as two literal quote characters is replaced with an empty
        // string, for example a reply password of "\"\"" becomes "".
        if ("\"\"".equals(pwd))
            info.setPassword("");
        return info;
    }

    /**
     * Picks which LOID status command to send: a common one when the fuse query is true or fails,
     * otherwise one chosen by the shared DeviceState PON type.
     */
    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        Command command;
        if (isFuseEnabled()) {
            command = channel.getCommand(CommandId.EG_GET_LOID_AUTH.ordinal());
        } else {
            // The PON type here comes from DeviceState, not from the getPonType query on the
            // device.
            switch (DeviceState.getInstance().getPonType()) {
                case EPON:
                    command = channel.getCommand(CommandId.E_GET_LOID_AUTH.ordinal());
                    break;
                case GPON:
                    command = channel.getCommand(CommandId.G_GET_LOID_AUTH.ordinal());
                    break;
                default:
                    command = null;
                    break;
            }
        }
        return (LoidAuthStatus) channel.send(command);
    }

    /**
     * Sends the receive then transmit power queries and stores both replies as strings;
     * isOpticalConnected inspects only the receive value.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        Command command = channel.getCommand(CommandId.EG_GET_LASER_RX.ordinal());
        String rx = (String) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_LASER_TX.ordinal());
        String tx = (String) channel.send(command);
        OpticalPower opticalPower = new OpticalPower();
        opticalPower.setRxPower(rx);
        opticalPower.setTxPower(tx);
        return opticalPower;
    }

    /**
     * Polls registration in three stages: LOID authentication, TR069 management WAN, then the
     * device's own register result. Each stage that passes is cached in a flag, so repeated polls
     * after success go straight to the final query until register clears the flags.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus()
            throws IOException, InterruptedException {
        super.getRegisterStatus();
        LogUtil.e("mine", "getRegisterStatus: 获取零配置状态");

        // Stage one runs only until an authentication succeeds; any other status returns a
        // REGISTER_OLT failure state at once.
        if (!loidAuthed) {
            LoidAuthStatus.AuthStatus authStatus = getLoidAuthStatus().getAuthStatus();
            loidAuthed = authStatus == LoidAuthStatus.AuthStatus.SUCCESS;
            if (!loidAuthed) {
                REGISTER_STATE result;
                // Each specific LOID failure maps to its matching REGISTER_OLT state; any unlisted
                // status falls back to REGISTER_OLT_FAIL.
                switch (authStatus) {
                    case FAIL:
                        result = REGISTER_STATE.REGISTER_OLT_FAIL;
                        break;
                    case FAIL_AUTH_LOID_CONFLICT:
                        result = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        break;
                    case FAIL_AUTH_LOID_NOT_EXIST:
                        result = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        break;
                    case FAIL_AUTH_PASSWORD_ERROR:
                        result = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        break;
                    case FAIL_AUTH_REGISTER_COMPLETE:
                        result = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                        break;
                    default:
                        result = REGISTER_STATE.REGISTER_OLT_FAIL;
                        break;
                }
                LogUtil.e("mine", "getRegisterStatus: OLT注册失败-->" + authStatus.toString());
                return buildRegisterProcess(result);
            } else
                LogUtil.e("mine", "getRegisterStatus: OLT注册成功");
        }

        // Stage two looks for the first WAN whose service model is TR069 and treats the stage as
        // passed only when that WAN is connected.
        if (!tr069Connected) {
            Wan wan = null;
            List<Wan> wans = getWans();
            if (wans != null) {
                // If no TR069 WAN exists, the flag stays false and the poll reports
                // REGISTER_CHANNEL_FAIL, logging a null WAN.
                for (Wan wan1 : wans) {
                    if (wan1.getServiceModel() == Wan.ServiceModel.TR069) {
                        wan = wan1;
                        tr069Connected = wan.getWanState() == Wan.WanState.Connected;
                        break;
                    }
                }
            }
            if (!tr069Connected) {
                REGISTER_STATE result = REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                LogUtil.e("mine", "getRegisterStatus: 获取管理通道失败:wan-->" + (wan != null ? wan.toString() : "null"));
                return buildRegisterProcess(result);
            } else {
                LogUtil.e("mine", "getRegisterStatus: 获取管理通道成功:wan-->" + (wan != null ? wan.toString() : "null"));
                // This five-second wait happens once, on the poll where the channel is first seen
                // connected, since later polls skip this stage.
                Thread.sleep(5000);
            }
        }
        // Stage three returns the device's register result directly, with no local mapping.
        Command command = channel.getCommand(CommandId.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        return (AcsRegStatus.RegisterProcess) channel.send(command);
    }

    /**
     * Wraps a locally decided state, such as a LOID or channel failure, in a RegisterProcess whose
     * phase is derived from that state.
     */
    private RegisterProcess buildRegisterProcess(final REGISTER_STATE registerState) {
        return new RegisterProcess(registerState) {
            @Override
            public REGISTER_PROCESS getRegisterProcess() {
                // Groups each state into the phase it belongs to; for example
                // REGISTER_CHANNEL_FAIL maps to DOWN_MANAGER_CHANNEL and
                // REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR maps to REGISTER_OLT.
                switch (registerState) {
                    case REGISTER_POK:
                        return REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return REGISTER_PROCESS.SUCCESS;
                }
                // Any state not listed above yields a null phase.
                return null;
            }
        };
    }

    /**
     * Runs the base call, then returns the device's simulation mode reply.
     */
    @Override
    public SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        Command command = channel.getCommand(CommandId.EG_GET_SIMULATION_MODE.ordinal());
        return (SimulationMode) channel.send(command);
    }

    /**
     * Reads the WAN list and then a second list of names, copying each name onto the WAN whose
     * interface name it matches; returns a new list holding the device's WAN objects.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> rv = new ArrayList<>();
        Command command = channel.getCommand(CommandId.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> ret = (ArrayList<Wan>) channel.send(command);
        // An empty or missing WAN list returns an empty list and skips the name query.
        if (ret == null || ret.size() == 0) {
            return rv;
        }
        // If the name query returns null, the WANs are returned without names applied; a name
        // entry that matches no WAN is dropped.
        command = channel.getCommand(CommandId.EG_GET_WAN_NAME.ordinal());
        ArrayList<Wan> ret2 = (ArrayList<Wan>) channel.send(command);
        if (ret2 != null) {
            for (Wan wss : ret2) {
                Wan match = null;
                for (Wan wi : ret) {
                    // Names are matched by substring, and the longest matching interface name
                    // wins, so an entry for "x_1" goes to WAN "x_1" rather than "x".
                    if (wss.getInterfaceName().contains(wi.getInterfaceName())
                            && (match == null || wi.getInterfaceName().length() > match.getInterfaceName().length())) {
                        match = wi;
                    }
                }
                if (match != null) {
                    match.setName(wss.getName());
                }
            }
        }
        // The returned list is new, but its entries are the same objects the channel returned.
        rv.addAll(ret);
        return rv;
    }

    /**
     * Calls the base changePassword, sends one command carrying the PON type, user name and
     * password, then waits fifteen seconds before returning that command's result.
     */
    @Override
    public boolean setCredentials(String username, String password, PonType type) throws IOException, InterruptedException {
        super.changePassword(username, password);
        Command command = channel.getCommand(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean rv = (boolean) channel.send(command, type, username, password);
        // The fifteen-second wait happens whether the command succeeded or not, so every caller,
        // including authenticate and changePassword, blocks this long.
        Thread.sleep(15000);
        return rv;
    }

    /**
     * The fiber counts as connected when the receive power reading is present and is not "NA" in
     * any letter case; for example "-18.5" gives true, while "" or "na" gives false.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OpticalPower stat = getOpticalPower();
        boolean connected = false;
        if (stat != null) {
            String rx = stat.getRxPower();
            // The transmit power is not consulted.
            if (!TextUtils.isEmpty(rx) && !"NA".equalsIgnoreCase(rx)) {
                connected = true;
            }
        }
        return connected;
    }

    @Override
    public boolean start() throws IOException, InterruptedException {
        return super.start();
    }

    /**
     * Before the base stop, maps the optical port to the LAN the device reports, using "lan0" when
     * the reply is null or empty; the mapping command's reply is not checked.
     */
    @Override
    public boolean stop() throws IOException, InterruptedException {
        Command command = channel.getCommand(CommandId.EG_GET_MAPPING_LAN.ordinal());
        String lan = (String) channel.send(command);
        if (TextUtils.isEmpty(lan)) lan = "lan0";
        command = channel.getCommand(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        channel.send(command, lan);
        return super.stop();
    }

    /**
     * Replaces a WAN by deleting it and creating it again, so a WAN that does not yet exist is
     * simply created.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO errorNO = deleteWan(wan);
        // Any delete failure other than FAIL_WAN_NO_EXIST stops the change and is returned,
        // leaving the existing WAN in place.
        if (errorNO != Wan.ErrorNO.SUCCESS && errorNO != Wan.ErrorNO.FAIL_WAN_NO_EXIST)
            return errorNO;
        Wan.ErrorNO errorNO2 = createWan(wan);
        // createWan already ran saveDbIfNeeded on success; this second call sends the save command
        // again on older firmware and returns true with no command on newer firmware.
        if (errorNO2 == Wan.ErrorNO.SUCCESS)
            if (!saveDbIfNeeded()) return Wan.ErrorNO.FAIL;
        return errorNO2;
    }

    /**
     * Switches the PON type on the device with two commands, rewrites the stored ITMS OUI and
     * serial number for the new type, then commits; the result is true only when both commands and
     * the commit succeed.
     */
    @Override
    public boolean setPonType(PonType type) throws IOException, InterruptedException {
        super.setPonType(type);
        Command command = channel.getCommand(CommandId.EG_ACTIVE_PARTITION.ordinal());
        boolean r1 = (boolean) channel.send(command, type);
        command = channel.getCommand(CommandId.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        boolean r2 = (boolean) channel.send(command, type);
        try {
            // Only the first stored ITMS record is used; with no record a warning is logged and
            // the device OUI and serial number are left unchanged.
            List<ItmsAuthInfo> infos = itmsAuthDao.queryAll();
            if (infos == null || infos.size() == 0) {
                LogUtil.warn(TAG4, "没有找到相关的ITMS配置");
            } else {
                ItmsAuthInfo itmsAuthInfo = infos.get(0);
                String oui = itmsAuthInfo.manufacturerOUI;
                String sn = itmsAuthInfo.serialNumber;
                // EPON and GPON each select a fixed OUI; any other type keeps the stored OUI.
                switch (type) {
                    case EPON:
                        oui = "001A07";
                        break;
                    case GPON:
                        oui = "001A06";
                        break;
                }
                // The new serial number is a fixed prefix, the OUI, then the last six characters
                // of the old one. Example: old "ABCDEF123456" with GPON gives "53454001A06123456".
                // A stored serial number shorter than six characters throws here.
                sn = "53454" + oui + sn.substring(sn.length() - 6);
                itmsAuthInfo.manufacturerOUI = oui;
                itmsAuthInfo.serialNumber = sn;
                setItmsAuthInfo(itmsAuthInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A database error only logs and skips the ITMS rewrite; the five-second wait and commit
        // still run, and commit adds its own reset and delay.
        Thread.sleep(5000);
        boolean r3 = commit();
        return r1 && r2 && r3;
    }

    /**
     * Firmware dated on or before 170423_0000 keeps the base area code; newer firmware returns the
     * device's reply. Any exception, including from the date lookup, also returns the base value.
     */
    @Override
    public AreaCodeInfo getAreaCode() {
        AreaCodeInfo info = super.getAreaCode();
        try {
            // At exactly 170423_0000 both this method and saveDbIfNeeded skip their device
            // command.
            if (parseVersionDate("170423_0000").compareTo(getLastUpdateTime()) >= 0) {
                return info;
            }
            Command command = channel.getCommand(CommandId.EG_GET_AREA_CODE.ordinal());
            return (AreaCodeInfo) channel.send(command);
        } catch (Exception e) {
            return info;
        }
    }

    /**
     * After the base preparation, stops the device through stop when ConfigUtils reports it
     * enabled; the base result is returned whatever stop does.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo info) throws IOException, InterruptedException {
        boolean rv = super.prepareRegisterConfig(loidAuthInfo, info);
        if (ConfigUtils.isEnabled() == true) {
            stop();
        }
        return rv;
    }

    /**
     * Runs the base call, then returns the device's PON statistics reply.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        Command command = channel.getCommand(CommandId.EG_GET_PON_STAT.ordinal());
        return (WanStatistics) channel.send(command);
    }

    /**
     * Starts a fresh registration: both cached stage flags are cleared so the next
     * getRegisterStatus checks LOID authentication and the TR069 channel again.
     */
    @Override
    public boolean register(LoidAuthInfo info) throws IOException, InterruptedException {
        super.register(info);
        loidAuthed = false;
        tr069Connected = false;
        Command command = channel.getCommand(CommandId.EG_SET_ACS_REGISTER.ordinal());
        return (boolean) channel.send(command, info);
    }

    /**
     * Runs the base setter, then returns the device's reply to the GPON password command;
     * setGponPassword delegates here.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        Command command = channel.getCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) channel.send(command, password);
    }

    /**
     * Only the base implementation is updated; no device command is sent, and the result is always
     * true.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo info) throws IOException, InterruptedException {
        super.setEponAuthInfo(info);
        return true;
    }

    /**
     * Applies only when the shared DeviceState PON type is GPON; otherwise it returns false
     * without updating the base or the device.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo info) throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(info);
        Command command = channel.getCommand(CommandId.G_SET_GPON_SN.ordinal());
        boolean isSuccess = (boolean) channel.send(command, info.getSn());

        command = channel.getCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean isPasswordSet = (boolean) channel.send(command, info.getPassword());

        // Both commands are always sent, but saveDbIfNeeded runs only when both returned true,
        // because && short-circuits.
        return isSuccess && isPasswordSet && saveDbIfNeeded();
    }

    /**
     * Delegates to setAuthPassword.
     */
    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        return setAuthPassword(password);
    }

    /**
     * Updates the base, then writes the OUI and serial number to the device only when the info is
     * a factory configuration or the date check holds; otherwise it returns true without a device
     * write.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo info) throws IOException, InterruptedException {
        super.setItmsAuthInfo(info);
        // setPonType reaches this path with the first stored ITMS record.
        if (info.isFactoryConfig() || parseVersionDate("16070922_0000").compareTo(getLastUpdateTime()) > 0) {
            Command command = channel.getCommand(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            boolean r1 = (boolean) channel.send(command, info.manufacturerOUI);
            command = channel.getCommand(CommandId.EG_SET_CPE_SN.ordinal());
            boolean r2 = (boolean) channel.send(command, info.serialNumber);
            // Both values are sent before the results are checked; the save runs only if both
            // succeeded.
            return r1 && r2 && saveDbIfNeeded();
        }
        return true;
    }

    /**
     * Sends only the TR069 fields that differ from the device's current values, as judged by
     * isNonEmptyEqual, so if only the URL changed a single set command goes out. Unsent fields
     * count as successful.
     */
    @Override
    public boolean setItmsConfig(Tr069Config info) throws IOException, InterruptedException {
        super.setItmsConfig(info);
        // The current values are read first, which costs five queries before any write.
        Tr069Config oldInfo = getItmsConfig();
        Command command;
        boolean result1;
        boolean result2;
        boolean result3;
        boolean result4;
        boolean result5;
        if (!isNonEmptyEqual(oldInfo.getUrl(), info.getUrl())) {
            command = channel.getCommand(CommandId.EG_SET_TR069ACS_URL.ordinal());
            result1 = (boolean) channel.send(command, info.getUrl());
        } else
            result1 = true;

        if (!isNonEmptyEqual(oldInfo.getAcsUser(), info.getAcsUser())) {
            command = channel.getCommand(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            result2 = (boolean) channel.send(command, info.getAcsUser());
        } else
            result2 = true;

        if (!isNonEmptyEqual(oldInfo.getAcsPassword(), info.getAcsPassword())) {
            command = channel.getCommand(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            result3 = (boolean) channel.send(command, info.getAcsPassword());
        } else
            result3 = true;

        if (!isNonEmptyEqual(oldInfo.getRequestUser(), info.getRequestUser())) {
            command = channel.getCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            result4 = (boolean) channel.send(command, info.getRequestUser());
        } else
            result4 = true;

        if (!isNonEmptyEqual(oldInfo.getRequestPassword(), info.getRequestPassword())) {
            command = channel.getCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            result5 = (boolean) channel.send(command, info.getRequestPassword());
        } else
            result5 = true;

        // saveDbIfNeeded runs only when every field write succeeded or was skipped.
        boolean result = result1 && result2 && result3 && result4 && result5;

        return result && saveDbIfNeeded();
    }

    /**
     * Sends the LOID record in one command; the save runs only if that command returned true.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo info) throws IOException, InterruptedException {
        super.setLoidAuthInfo(info);
        Command command = channel.getCommand(CommandId.EG_SET_LOID_PWD.ordinal());
        return (boolean) channel.send(command, info) && saveDbIfNeeded();
    }

    /**
     * Runs the base setter, then returns the device's reply to the simulation mode command.
     */
    @Override
    public boolean setSimulationMode(SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        Command command = channel.getCommand(CommandId.EG_SET_SIMULATION_MODE.ordinal());
        return (boolean) channel.send(command, simulationMode);
    }

    /**
     * Reads the PON type from a fresh device-info reply rather than from DeviceState; a null reply
     * would fail on the field read.
     */
    @Override
    public PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        Command command = channel.getCommand(CommandId.EG_GET_DEV_INFO.ordinal());
        DeviceInfo info = (DeviceInfo) channel.send(command);
        return info.ponType;
    }

    /**
     * Sends both the GPON T-CONT count query and the EPON LLID query whatever the PON type, and
     * stores both replies.
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        LogUtil.e(TAG4, "getLLIDReleated: ");
        LLIDReleated info = new LLIDReleated();
        Command command = channel.getCommand(CommandId.G_GET_PON_TCONT_COUNT.ordinal());
        String cons = (String) channel.send(command);
        command = channel.getCommand(CommandId.E_GET_PON_INFO_LLID.ordinal());
        String llid = (String) channel.send(command);
        // The GEM port is always reported as "0"; it is not queried.
        info.GEMPORT = "0";
        info.TCONTS = cons;
        info.LLID = llid;
        return info;
    }

    /**
     * Sends three queries, temperature, voltage then bias, and stores the replies as strings.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        Command command = channel.getCommand(CommandId.EG_GET_TEMPERATURE.ordinal());
        String temperature = (String) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_VOLTAGE.ordinal());
        String voltage = (String) channel.send(command);
        command = channel.getCommand(CommandId.EG_GET_BIAS.ordinal());
        String bias = (String) channel.send(command);

        OtherStatistics otherStatistics = new OtherStatistics();
        otherStatistics.setTemperature(temperature);
        otherStatistics.setVoltage(voltage);
        otherStatistics.setBias(bias);

        return otherStatistics;
    }

    /**
     * Firmware dated on or before 170423_0000 is always treated as valid; newer firmware returns
     * the device's reply to the area-code set command.
     */
    @Override
    public boolean isAreaCodeValid(AreaCodeInfo info) throws IOException, InterruptedException {
        super.isAreaCodeValid(info);
        if (parseVersionDate("170423_0000").compareTo(getLastUpdateTime()) >= 0) {
            return true;
        }
        Command command = channel.getCommand(CommandId.EG_SET_AREA_CODE.ordinal());
        try {
            // Any exception from the send also counts as valid, though an exception from
            // getLastUpdateTime above still propagates.
            return (boolean) channel.send(command, info);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Parses a version string of the form yyMMdd_HHmm; for example "170423_0000" gives 23 April
     * 2017 00:00.
     */
    public static Date parseVersionDate(String version) {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        try {
            return dataFormat.parse(version);
        } catch (ParseException e) {
        }
        // An unparsable string yields the latest representable date, so it compares as later than
        // any parsed version date.
        return new Date(Long.MAX_VALUE);
    }

    /**
     * Delegates to setCredentials with the PON type fixed to GPON, so it also waits fifteen
     * seconds.
     */
    @Override
    public boolean changePassword(String name, String password) throws IOException, InterruptedException {
        return setCredentials(name, password, PonType.GPON);
    }

    /**
     * Always returns false, without contacting the device.
     */
    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        return false;
    }
}
