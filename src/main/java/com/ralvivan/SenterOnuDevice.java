/*
 * Drives one ONU model through a CommandChannel. Most operations first call the matching
 * OnuBaseDevice method, then build a Command from a CommandCode ordinal, execute it with any
 * arguments and cast the device's answer to the expected type. setListener must supply the channel
 * before anything else runs. A firmware build stamp, read from the extendVersion of the device
 * info, decides two things: whether writes end with an explicit save-to-database command, and
 * whether area codes are read from or written to the device. getRegisterStatus follows
 * registration progress with two flags that persist between polls and are cleared by register.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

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

final public class SenterOnuDevice extends OnuBaseDevice {

    /**
     * Tag passed to LogUtil by getLLIDReleated and setPonType; the registration trace in
     * getRegisterStatus logs under a separate fixed tag instead.
     */
    public final String logTag = SenterOnuDevice.class.getName();

    /**
     * Channel that every device command goes through; it keeps its default null until setListener
     * receives a non-null channel, so every command-sending method depends on that call having
     * happened.
     */
    public CommandChannel commandChannel;

    /**
     * Remembers a successful LOID authentication between getRegisterStatus polls; once true, the
     * LOID query is skipped until register sets it back to false.
     */
    public boolean loidAuthenticated = false;

    /**
     * Remembers that the TR069 WAN was seen connected; once true, getRegisterStatus skips the WAN
     * scan and the five-second pause and goes straight to the ACS result query, until register
     * clears it.
     */
    public boolean tr069Connected = false;

    public SenterOnuDevice(Context context, PlatformControllerFactory.PlatformController callback) {
        super(context, callback);
    }

    /**
     * Decides whether the device database is persisted after a write. Firmware stamped at or after
     * the cutoff parsed below needs no explicit save and reports true at once. Older firmware gets
     * the EG_SET_SAVE_DB command, and its Boolean answer is returned. Callers such as createWan,
     * setLoidAuthInfo and setItmsConfig fold this into their own result, so a failed save turns a
     * successful write into a failure.
     */
    private boolean isSaveDbDone() throws IOException, InterruptedException {
        Date date = parseDate("170423_0000");

        // getLastUpdateTime reads the device info over the channel, so this check costs a command
        // round trip on every call.
        Date lastUpdateTime = getLastUpdateTime();

        // 固件时间不早于 170423_0000 时无需存表
        if (date.compareTo(lastUpdateTime) <= 0) {
            return true;
        }

        // 旧固件: 需要存表命令
        Command command = commandChannel.createCommand(CommandCode.EG_SET_SAVE_DB.ordinal());
        return (Boolean) commandChannel.execute(command);
    }

    /**
     * Wraps a detailed REGISTER_STATE in a RegisterProcess whose getRegisterProcess collapses it
     * into a coarse stage: start, manager channel, business download, ACS registration, OLT
     * registration or success. For example, REGISTER_CHANNEL_FAIL, which getRegisterStatus returns
     * when no connected TR069 WAN is found, maps to DOWN_MANAGER_CHANNEL.
     */
    private AcsRegStatus.RegisterProcess buildRegisterProcess(final AcsRegStatus.REGISTER_STATE registerState) {
        return new AcsRegStatus.RegisterProcess(registerState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                // The state is captured from the final parameter, and the switch runs on each call
                // to getRegisterProcess rather than storing a stage.
                switch (registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_CHANNEL_FAIL:
                    case REGISTER_CHANNEL_OK:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                    case REGISTER_NOAUTH_NORESULT:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                    case REGISTER_OLT_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                }
                // Any state not named in the cases above yields null, so callers must allow for a
                // missing stage.
                return null;
            }
        };
    }

    /**
     * Asks the device whether it runs a fused PON image. A failed or interrupted query is reported
     * as fused, which makes isConfigRequired answer false and sends getLoidAuthStatus down the
     * EG_GET_LOID_AUTH branch.
     */
    private boolean isFusePon() {
        Command command = commandChannel.createCommand(CommandCode.EG_GET_FUSE_PON.ordinal());
        boolean isFuse = false;
        try {
            isFuse = (boolean) commandChannel.execute(command);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            isFuse = true;
        }
        return isFuse;
    }

    /**
     * Parses a stamp in the yyMMdd_HHmm layout, the same layout getLastUpdateTime reads from the
     * firmware version. A new SimpleDateFormat is built on each call, so concurrent callers share
     * no formatter. An unparsable string yields Date(Long.MAX_VALUE), which compares after every
     * real date. As the cutoff in isSaveDbDone, that would send the save command on every write;
     * in getAreaCode, it would keep the base-class area code.
     */
    public static Date parseDate(String date) {
        String pattern = "yyMMdd_HHmm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * Delegates to setCredentials with the user as username and a fixed string as the password, so
     * it inherits that method's fifteen-second wait.
     */
    @Override
    public boolean authenticate(String user, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return setCredentials(user, "192.168.2.2", ponType);
    }

    /**
     * Runs the base reboot, then sends EG_HEARTBEAT and returns the device's boolean answer as the
     * result.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        Command command = commandChannel.createCommand(CommandCode.EG_HEARTBEAT.ordinal());
        return (boolean) commandChannel.execute(command);
    }

    /**
     * Returns the integer the device gives for EG_GET_RATE; an I/O failure or interruption is
     * logged and reported as -1, so callers must treat a negative count as unknown.
     */
    @Override
    public int getWanCount() {
        Command command = commandChannel.createCommand(CommandCode.EG_GET_RATE.ordinal());
        try {
            return (int) commandChannel.execute(command);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Derives the firmware build time from the extendVersion field of the device info by parsing
     * the trimmed value with the yyMMdd_HHmm pattern. SimpleDateFormat.parse accepts a match at
     * the start of the text, so anything after the stamp is ignored. An empty version, or one that
     * does not begin with a valid stamp, falls through to the base-class time rather than the
     * far-future date parseDate would give.
     */
    @Override
    public Date getLastUpdateTime() throws IOException, InterruptedException {
        String version = getDeviceInfo().extendVersion;
        if (!TextUtils.isEmpty(version)) {
            version = version.trim();
            String pattern = "yyMMdd_HHmm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            try {
                return simpleDateFormat.parse(version);
            } catch (ParseException ignored) {
            }
        }
        return super.getLastUpdateTime();
    }

    /**
     * The area code argument is not consulted; the answer depends only on the fused-PON query, and
     * since that query reports fused on failure, a channel error means no configuration is
     * required.
     */
    @Override
    public boolean isConfigRequired(AreaCodeInfo areaCode) {
        // 非融合PON 才会配置
        return !isFusePon();
    }

    /**
     * Runs the base save, then sends EG_REBOOT and returns the device's boolean answer.
     */
    @Override
    public boolean save() throws IOException, InterruptedException {
        super.save();
        Command command = commandChannel.createCommand(CommandCode.EG_REBOOT.ordinal());
        return (boolean) commandChannel.execute(command);
    }

    /**
     * Creates a WAN on the device unless one with the same service model already exists; in that
     * case FAIL_SERVICE_MODE_ALREADY_EXISTED is returned without any write. A null answer from the
     * create command counts as FAIL. After success the WAN list is read back, and the device's own
     * entry for that service model, not the caller's object, is added to the base-class cache. An
     * empty read-back returns FAIL before any save. Success is finally confirmed by isSaveDbDone.
     */
    @Override
    public Wan.ErrorNO createWan(Wan newWan) throws IOException, InterruptedException {
        List<Wan> wans = getWans();
        if (hasSameServiceModel(wans, newWan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        Command command = commandChannel.createCommand(CommandCode.EG_CREATE_WAN.ordinal());
        // The caller's Wan is passed as the command argument; the answer is the device's error
        // code.
        Wan.ErrorNO errorNo = (Wan.ErrorNO) commandChannel.execute(command, newWan);
        if (errorNo == null) {
            errorNo = Wan.ErrorNO.FAIL;
        }
        if (errorNo == Wan.ErrorNO.SUCCESS) {
            // 更新设备缓存
            command = commandChannel.createCommand(CommandCode.EG_GET_WAN_INFO.ordinal());
            List<Wan> wans1 = (List<Wan>) commandChannel.execute(command);
            if (wans1 == null || wans1.size() == 0) {
                return Wan.ErrorNO.FAIL;
            }
            // Only the first read-back entry with a matching service model is cached; if none
            // matches, nothing is cached, yet the result can still be SUCCESS.
            for (Wan wan1 : wans1) {
                if (wan1.getServiceModel() == newWan.getServiceModel()) {
                    super.createWan(wan1);
                    break;
                }
            }
        }
        if (errorNo == Wan.ErrorNO.SUCCESS && !isSaveDbDone()) {
            errorNo = Wan.ErrorNO.FAIL;
        }

        return errorNo;
    }

    /**
     * Mirrors createWan in reverse: a WAN whose service model is not on the device yields
     * FAIL_WAN_NO_EXIST without a command. The base cache is updated only after the device reports
     * SUCCESS. A failed save afterwards turns the result into FAIL while the cache removal stays.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        List<Wan> wans = getWans();
        if (!hasSameServiceModel(wans, wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        Command command = commandChannel.createCommand(CommandCode.EG_DEL_WAN.ordinal());
        Wan.ErrorNO errorNo = (Wan.ErrorNO) commandChannel.execute(command, wan);
        if (errorNo == Wan.ErrorNO.SUCCESS) {
            super.deleteWan(wan);
        }
        if (errorNo == Wan.ErrorNO.SUCCESS && !isSaveDbDone()) {
            errorNo = Wan.ErrorNO.FAIL;
        }
        return errorNo;
    }

    /**
     * Issues EG_RESET as the commit step, after the base commit and after reading the hardware
     * version. Any exception from the reset command is swallowed, so a failed reset still leads to
     * the wait or power cycle and a true result.
     */
    @Override
    public boolean commit() throws IOException, InterruptedException {
        super.commit();
        // A null device info or an empty hardware version counts as not V1.0, so such devices take
        // the five-second wait instead of a power cycle.
        DeviceInfo deviceInfo = getDeviceInfo();
        boolean isV10 = false;
        if (deviceInfo != null) {
            String hardwareVersion = deviceInfo.hardwareVersion;
            if (!TextUtils.isEmpty(hardwareVersion)) {
                isV10 = hardwareVersion.contains("V1.0");
            }
        }
        // 提交命令为 RESET 命令
        try {
            Command command = commandChannel.createCommand(CommandCode.EG_RESET.ordinal());
            commandChannel.execute(command);
        } catch (Exception ignored) {
        }
        // Hardware whose version contains "V1.0" is power-cycled: off, one second, on; other
        // hardware waits five seconds.
        if (isV10) {
            listener.powerOff();
            Thread.sleep(1000);
            listener.powerOn();
        } else {
            Thread.sleep(5000);
        }
        return true;
    }

    /**
     * Installs the command channel and attaches all 76 feature modules to it, OnuFeatureModule01
     * through OnuFeatureModule76, in numeric order. A null argument is ignored and the previous
     * channel is kept. Every other device method here uses commandChannel, so this must run before
     * them.
     */
    @Override
    public void setListener(CommandChannel commandChannel) {
        if (commandChannel != null) {
            this.commandChannel = commandChannel;
            (new OnuFeatureModule01()).attach(commandChannel);
            (new OnuFeatureModule02()).attach(commandChannel);
            (new OnuFeatureModule03()).attach(commandChannel);
            (new OnuFeatureModule04()).attach(commandChannel);
            (new OnuFeatureModule05()).attach(commandChannel);
            (new OnuFeatureModule06()).attach(commandChannel);
            (new OnuFeatureModule07()).attach(commandChannel);
            (new OnuFeatureModule08()).attach(commandChannel);
            (new OnuFeatureModule09()).attach(commandChannel);
            (new OnuFeatureModule10()).attach(commandChannel);
            (new OnuFeatureModule11()).attach(commandChannel);
            (new OnuFeatureModule12()).attach(commandChannel);
            (new OnuFeatureModule13()).attach(commandChannel);
            (new OnuFeatureModule14()).attach(commandChannel);
            (new OnuFeatureModule15()).attach(commandChannel);
            (new OnuFeatureModule16()).attach(commandChannel);
            (new OnuFeatureModule17()).attach(commandChannel);
            (new OnuFeatureModule18()).attach(commandChannel);
            (new OnuFeatureModule19()).attach(commandChannel);
            (new OnuFeatureModule20()).attach(commandChannel);
            (new OnuFeatureModule21()).attach(commandChannel);
            (new OnuFeatureModule22()).attach(commandChannel);
            (new OnuFeatureModule23()).attach(commandChannel);
            (new OnuFeatureModule24()).attach(commandChannel);
            (new OnuFeatureModule25()).attach(commandChannel);
            (new OnuFeatureModule26()).attach(commandChannel);
            (new OnuFeatureModule27()).attach(commandChannel);
            (new OnuFeatureModule28()).attach(commandChannel);
            (new OnuFeatureModule29()).attach(commandChannel);
            (new OnuFeatureModule30()).attach(commandChannel);
            (new OnuFeatureModule31()).attach(commandChannel);
            (new OnuFeatureModule32()).attach(commandChannel);
            (new OnuFeatureModule33()).attach(commandChannel);
            (new OnuFeatureModule34()).attach(commandChannel);
            (new OnuFeatureModule35()).attach(commandChannel);
            (new OnuFeatureModule36()).attach(commandChannel);
            (new OnuFeatureModule37()).attach(commandChannel);
            (new OnuFeatureModule38()).attach(commandChannel);
            (new OnuFeatureModule39()).attach(commandChannel);
            (new OnuFeatureModule40()).attach(commandChannel);
            (new OnuFeatureModule41()).attach(commandChannel);
            (new OnuFeatureModule42()).attach(commandChannel);
            (new OnuFeatureModule43()).attach(commandChannel);
            (new OnuFeatureModule44()).attach(commandChannel);
            (new OnuFeatureModule45()).attach(commandChannel);
            (new OnuFeatureModule46()).attach(commandChannel);
            (new OnuFeatureModule47()).attach(commandChannel);
            (new OnuFeatureModule48()).attach(commandChannel);
            (new OnuFeatureModule49()).attach(commandChannel);
            (new OnuFeatureModule50()).attach(commandChannel);
            (new OnuFeatureModule51()).attach(commandChannel);
            (new OnuFeatureModule52()).attach(commandChannel);
            (new OnuFeatureModule53()).attach(commandChannel);
            (new OnuFeatureModule54()).attach(commandChannel);
            (new OnuFeatureModule55()).attach(commandChannel);
            (new OnuFeatureModule56()).attach(commandChannel);
            (new OnuFeatureModule57()).attach(commandChannel);
            (new OnuFeatureModule58()).attach(commandChannel);
            (new OnuFeatureModule59()).attach(commandChannel);
            (new OnuFeatureModule60()).attach(commandChannel);
            (new OnuFeatureModule61()).attach(commandChannel);
            (new OnuFeatureModule62()).attach(commandChannel);
            (new OnuFeatureModule63()).attach(commandChannel);
            (new OnuFeatureModule64()).attach(commandChannel);
            (new OnuFeatureModule65()).attach(commandChannel);
            (new OnuFeatureModule66()).attach(commandChannel);
            (new OnuFeatureModule67()).attach(commandChannel);
            (new OnuFeatureModule68()).attach(commandChannel);
            (new OnuFeatureModule69()).attach(commandChannel);
            (new OnuFeatureModule70()).attach(commandChannel);
            (new OnuFeatureModule71()).attach(commandChannel);
            (new OnuFeatureModule72()).attach(commandChannel);
            (new OnuFeatureModule73()).attach(commandChannel);
            (new OnuFeatureModule74()).attach(commandChannel);
            (new OnuFeatureModule75()).attach(commandChannel);
            (new OnuFeatureModule76()).attach(commandChannel);
        }
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        return super.reset();
    }

    /**
     * Reads the GPON password from the device; getGponPassword delegates here.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        Command command = commandChannel.createCommand(CommandCode.G_GET_GPON_PASSWORD.ordinal());
        return (String) commandChannel.execute(command);
    }

    /**
     * The base-class result is discarded and the device's EG_GET_DEV_INFO answer is returned
     * instead. getLastUpdateTime and commit call this, so each of them costs a round trip.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        Command command = commandChannel.createCommand(CommandCode.EG_GET_DEV_INFO.ordinal());
        return (DeviceInfo) commandChannel.execute(command);
    }

    /**
     * Builds EponAuthInfo from the base MAC address the device reports; the MAC is the only value
     * supplied.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        Command command = commandChannel.createCommand(CommandCode.EG_GET_BASE_MAC.ordinal());
        String name = (String) commandChannel.execute(command);
        return new EponAuthInfo(name);
    }

    /**
     * Returns null without sending a command unless the shared DeviceState currently says EPON;
     * the device's own PON type is not queried here.
     */
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        Command command = commandChannel.createCommand(CommandCode.E_GET_EPON_REG.ordinal());
        return (EponAuthStatus) commandChannel.execute(command);
    }

    /**
     * Fetches serial number and password with two separate commands and pairs them; an exception
     * on the second query discards the first value.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        String sn;
        String password;
        Command command = commandChannel.createCommand(CommandCode.G_GET_GPON_SN.ordinal());
        sn = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.G_GET_GPON_PASSWORD.ordinal());
        password = (String) commandChannel.execute(command);
        return new GponAuthInfo(sn, password);
    }

    /**
     * Returns null without sending a command unless the shared DeviceState currently says GPON, as
     * getEponAuthStatus does for EPON.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        Command command = commandChannel.createCommand(CommandCode.G_GET_GPON_REG.ordinal());
        return (GponAuthStatus) commandChannel.execute(command);
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return getAuthPassword();
    }

    /**
     * Fills a new ItmsAuthInfo field by field from five CPE queries: hardware version, software
     * version, manufacturer OUI, model name and serial number. Any query that throws aborts the
     * whole read.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        Command command;
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        command = commandChannel.createCommand(CommandCode.EG_GET_CPE_HARDWAREVERSION.ordinal());
        itmsAuthInfo.hardwareVersion = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        itmsAuthInfo.softwareVersion = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        itmsAuthInfo.manufacturerOUI = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_CPE_MODELNAME.ordinal());
        itmsAuthInfo.modelName = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_CPE_SN.ordinal());
        itmsAuthInfo.serialNumber = (String) commandChannel.execute(command);
        return itmsAuthInfo;
    }

    /**
     * Reads the five TR069 ACS settings one command at a time; setItmsConfig calls this to learn
     * which values already match before writing.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        Command command;
        String url;
        String user;
        String password;
        String connReqUser;
        String connReqPassword;
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069ACS_URL.ordinal());
        url = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069ACS_USERNAME.ordinal());
        user = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069ACS_PASSWORD.ordinal());
        password = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        connReqUser = (String) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        connReqPassword = (String) commandChannel.execute(command);
        return new Tr069Config(url, user, password, connReqUser, connReqPassword);
    }

    /**
     * Combines inform state, connection-request state and issue result from three queries; the
     * constructor takes the issue result before the connection-request state, unlike the query
     * order.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        Command command = commandChannel.createCommand(CommandCode.EG_GET_TR069_STATUS_INFORM.ordinal());
        ItmsStatus.InformState informState = (ItmsStatus.InformState) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ItmsStatus.ConnReqState connReqState = (ItmsStatus.ConnReqState) commandChannel.execute(command);
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        ItmsStatus.IssueResult issueResult = (ItmsStatus.IssueResult) commandChannel.execute(command);

        return new ItmsStatus(informState, issueResult, connReqState);
    }

    /**
     * The device reports an empty LOID password as a pair of double-quote characters. That exact
     * value is turned into an empty string, and every other value is returned unchanged.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        Command command = commandChannel.createCommand(CommandCode.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) commandChannel.execute(command);
        String credential = loidAuthInfo.getPassword();
        if ("\"\"".equals(credential)) {
            loidAuthInfo.setPassword("");
        }
        return loidAuthInfo;
    }

    /**
     * Chooses the query by image type. A fused PON image, or a failed fused check, uses
     * EG_GET_LOID_AUTH; otherwise the PON type held in DeviceState picks the GPON or the EPON
     * command.
     */
    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        Command command = null;
        if (isFusePon()) {
            command = commandChannel.createCommand(CommandCode.EG_GET_LOID_AUTH.ordinal());
        } else {
            switch (DeviceState.getInstance().getPonType()) {
                case GPON:
                    command = commandChannel.createCommand(CommandCode.G_GET_LOID_AUTH.ordinal());
                    break;
                case EPON:
                    command = commandChannel.createCommand(CommandCode.E_GET_LOID_AUTH.ordinal());
                    break;
            }
        }
        return (LoidAuthStatus) commandChannel.execute(command);
    }

    /**
     * Returns received and transmitted power as the raw strings the device sends, with no numeric
     * parsing; isOpticalConnected inspects only the received value.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();

        Command command;
        // 获取接收光功率
        command = commandChannel.createCommand(CommandCode.EG_GET_LASER_RX.ordinal());
        String rxPower = (String) commandChannel.execute(command);

        // 获取发送光功率
        command = commandChannel.createCommand(CommandCode.EG_GET_LASER_TX.ordinal());
        String txPower = (String) commandChannel.execute(command);

        OpticalPower opticalPower = new OpticalPower();
        opticalPower.setRxPower(rxPower);
        opticalPower.setTxPower(txPower);
        return opticalPower;
    }

    /**
     * Polled to follow zero-touch registration through three stages. First the LOID status is
     * checked: any non-success maps to the matching OLT failure state, unlisted failures map to
     * REGISTER_OLT_FAIL, and the call returns that stage. Next the first TR069 WAN must be
     * Connected, or else REGISTER_CHANNEL_FAIL is returned. Only then is the ACS result fetched.
     * Passed stages are remembered in the two flags, so later polls skip them until register
     * clears the flags.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        LogUtil.debug("mine", "getRegisterStatus: 获取零配置状态");
        if (!loidAuthenticated) {
            LoidAuthStatus loidAuthStatus = getLoidAuthStatus();
            LoidAuthStatus.AuthStatus authStatus = loidAuthStatus.getAuthStatus();
            loidAuthenticated = (authStatus == LoidAuthStatus.AuthStatus.SUCCESS);
            if (!loidAuthenticated) {
                AcsRegStatus.REGISTER_STATE registerState;
                // For example, FAIL_AUTH_PASSWORD_ERROR becomes
                // REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR, which buildRegisterProcess reports as the
                // REGISTER_OLT stage.
                switch (authStatus) {
                    case FAIL:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                        break;
                    case FAIL_AUTH_LOID_CONFLICT:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        break;
                    case FAIL_AUTH_LOID_NOT_EXIST:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        break;
                    case FAIL_AUTH_PASSWORD_ERROR:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        break;
                    case FAIL_AUTH_REGISTER_COMPLETE:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                        break;
                    default:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                }
                LogUtil.debug("mine", "getRegisterStatus: OLT注册失败-->" + authStatus.toString());
                return buildRegisterProcess(registerState);
            }
            LogUtil.debug("mine", "getRegisterStatus: OLT注册成功");
        }

        if (!tr069Connected) {
            List<Wan> wans = getWans();
            Wan wan = null;
            if (wans != null) {
                // Only the first WAN with the TR069 service model is checked; if none exists, wan
                // stays null and the flag stays false.
                for (Wan _wan : wans) {
                    if (_wan.getServiceModel() == Wan.ServiceModel.TR069) {
                        tr069Connected = _wan.getWanState() == Wan.WanState.Connected;
                        wan = _wan;
                        break;
                    }
                }
            }
            if (!tr069Connected) {
                AcsRegStatus.REGISTER_STATE registerState = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                LogUtil.debug("mine", "getRegisterStatus: 获取管理通道失败:wan-->" + (wan == null ? "null" : wan.toString()));
                return buildRegisterProcess(registerState);
            }
            LogUtil.debug("mine", "getRegisterStatus: 获取管理通道成功:wan-->" + (wan == null ? "null" : wan.toString()));
            // This five-second pause runs only on the poll that first sees the TR069 WAN
            // connected, before the ACS result is read.
            Thread.sleep(5000);
        }
        Command command;
        command = commandChannel.createCommand(CommandCode.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        // The device's answer is returned as it comes; this path does not go through
        // buildRegisterProcess.
        return (AcsRegStatus.RegisterProcess) commandChannel.execute(command);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        Command command = commandChannel.createCommand(CommandCode.EG_GET_SIMULATION_MODE.ordinal());
        return (OnuConst.SimulationMode) commandChannel.execute(command);
    }

    /**
     * Builds the WAN list from two device queries: EG_GET_WAN_INFO gives the WAN entries, and
     * EG_GET_WAN_NAME gives display names, which are copied onto the info entries by
     * interface-name matching. A missing or empty info list returns an empty list without the name
     * query. A missing name list leaves the names as the info query gave them. The returned list
     * is new but holds the Wan objects from the info answer.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        Command command;

        ArrayList<Wan> localWans;
        ArrayList<Wan> tempWans;
        ArrayList<Wan> tempWans2;

        localWans = new ArrayList<>();

        command = commandChannel.createCommand(CommandCode.EG_GET_WAN_INFO.ordinal());
        tempWans = (ArrayList<Wan>) commandChannel.execute(command);
        if (tempWans == null || tempWans.size() == 0) {
            return localWans;
        }

        command = commandChannel.createCommand(CommandCode.EG_GET_WAN_NAME.ordinal());
        tempWans2 = (ArrayList<Wan>) commandChannel.execute(command);
        if (tempWans2 != null) {
            // A name entry that matches no info entry is dropped; an info entry matched by several
            // name entries keeps the name from the last of them.
            for (Wan tempWan2 : tempWans2) {
                Wan match = null;
                for (Wan tempWan : tempWans) {
                    String interfaceName = tempWan2.getInterfaceName();
                    String realName = tempWan.getInterfaceName();
                    // Matching is by containment: the interface name from the name list must
                    // contain the interface name from the info list. The longest such name wins,
                    // so an entry for "x_1" names WAN "x_1" rather than "x".
                    if (interfaceName.contains(realName)
                            && (match == null || realName.length() > match.getInterfaceName().length())) {
                        match = tempWan;
                    }
                }
                if (match != null) {
                    match.setName(tempWan2.getName());
                }
            }
        }
        localWans.addAll(tempWans);
        return localWans;
    }

    /**
     * Records the credentials in the base class through super.changePassword, not
     * this.changePassword, which would call back into this method. The device then receives PON
     * type, username and password with EG_TFTP_UPDATE_VERSION, and the method waits fifteen
     * seconds before returning the device's answer.
     */
    @Override
    public boolean setCredentials(String username, String password, OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.changePassword(username, password);
        Command command = commandChannel.createCommand(CommandCode.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean setNew = (boolean) commandChannel.execute(command, ponType, username, password);
        Thread.sleep(15000);
        return setNew;
    }

    /**
     * Connected means the received power string is non-empty and not NA in any letter case; the
     * transmit power is ignored. For example, an rx value of "-18.5" gives true and "na" gives
     * false.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OpticalPower opticalPower = getOpticalPower();
        boolean isOpticalConnected = false;
        if (opticalPower != null) {
            String rxPower = opticalPower.getRxPower();
            if (!TextUtils.isEmpty(rxPower) && !"NA".equalsIgnoreCase(rxPower)) {
                isOpticalConnected = true;
            }
        }
        return isOpticalConnected;
    }

    @Override
    public boolean start() throws IOException, InterruptedException {
        return super.start();
    }

    /**
     * Before the base stop, maps the optical port to the LAN port the device reports, falling back
     * to lan0 when the answer is empty or null.
     */
    @Override
    public boolean stop() throws IOException, InterruptedException {
        // 修正LAN网口
        Command command = commandChannel.createCommand(CommandCode.EG_GET_MAPPING_LAN.ordinal());
        String lanMapping = (String) commandChannel.execute(command);
        if (TextUtils.isEmpty(lanMapping)) {
            lanMapping = "lan0";
        }
        command = commandChannel.createCommand(CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        commandChannel.execute(command, lanMapping);

        return super.stop();
    }

    /**
     * Implemented as delete then create. A missing WAN is tolerated, so modifying an absent WAN
     * creates it; any other delete error is returned without creating. A SUCCESS from createWan is
     * followed by a further isSaveDbDone call, and if that fails the result becomes FAIL.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO errorNO = deleteWan(wan);
        if (errorNO == Wan.ErrorNO.SUCCESS
                || errorNO == Wan.ErrorNO.FAIL_WAN_NO_EXIST) {
            errorNO = createWan(wan);
            if (errorNO == Wan.ErrorNO.SUCCESS) {
                // 更新缓存后, 保存
                if (!isSaveDbDone()) {
                    errorNO = Wan.ErrorNO.FAIL;
                }
            }
        }
        return errorNO;
    }

    /**
     * Switches the device to a PON type in four steps: activate the matching partition, set the
     * WAN type, rewrite the stored ITMS identity for that type, then wait five seconds and commit.
     * All three device results are computed before the final check, so commit runs even when an
     * earlier step returned false. A database error while reading the stored ITMS records is
     * logged, and the switch continues.
     */
    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);

        // 配置指定分区
        Command command = commandChannel.createCommand(CommandCode.EG_ACTIVE_PARTITION.ordinal());
        boolean b = (boolean) commandChannel.execute(command, ponType);

        command = commandChannel.createCommand(CommandCode.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        boolean a = (boolean) commandChannel.execute(command, ponType);

        // 根据分区信息调正 ITMS 信息
        try {
            List<ItmsAuthInfo> itmsAuthInfoList = itmsAuthDao.queryAll();
            if (itmsAuthInfoList == null || itmsAuthInfoList.size() == 0) {
                LogUtil.warn(logTag, "没有找到相关的ITMS配置");
            } else {
                // Only the first stored record is used. The OUI becomes a fixed code for GPON or
                // EPON, and other types keep the stored one. The serial number is rebuilt from a
                // fixed prefix, that OUI and the last six characters of the stored serial, so the
                // stored serial needs at least six characters. Example: stored serial "ABCD123456"
                // with GPON gives "53454" + "001A06" + "123456". setItmsAuthInfo then decides
                // whether the device itself is written.
                ItmsAuthInfo itmsAuthInfo = itmsAuthInfoList.get(0);
                String manufactureCode = itmsAuthInfo.manufacturerOUI;
                String serialNumber = itmsAuthInfo.serialNumber;
                manufactureCode = "GPON".equals(ponType.name()) ? "001A06" : ((OnuConst.PonType.EPON.name().equals(ponType.name())) ? "001A07" : manufactureCode);
                serialNumber = "53454" + manufactureCode + serialNumber.substring(serialNumber.length() - 6);
                itmsAuthInfo.manufacturerOUI = manufactureCode;
                itmsAuthInfo.serialNumber = serialNumber;
                setItmsAuthInfo(itmsAuthInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 保存
        Thread.sleep(5000);
        boolean c = commit();
        return b && a && c;
    }

    /**
     * Starts from the base-class area code and replaces it with the one read from the device only
     * on firmware stamped after the cutoff. Any exception, including a failed device-info read,
     * returns the base value, so this method never throws. A stamp exactly at the cutoff skips
     * both this query and the save command in isSaveDbDone.
     */
    @Override
    public AreaCodeInfo getAreaCode() {
        AreaCodeInfo areaCodeInfo = super.getAreaCode();
        try {
            Date date = parseDate("170423_0000");
            Date lastUpdateTime = getLastUpdateTime();
            if (date.compareTo(lastUpdateTime) >= 0) {
                return areaCodeInfo;
            }
            Command command = commandChannel.createCommand(CommandCode.EG_GET_AREA_CODE.ordinal());
            areaCodeInfo = (AreaCodeInfo) commandChannel.execute(command);
        } catch (Exception e) {
            return areaCodeInfo;
        }
        return areaCodeInfo;
    }

    /**
     * Runs the base preparation and, when ConfigUtils reports enabled, calls stop, which first
     * remaps the optical port; the base result is returned whatever stop returns.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean b = super.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        // 在此处停止 ONU 设备
        if (ConfigUtils.isEnabled()) {
            stop();
        }
        return b;
    }

    /**
     * The base result is discarded; statistics come from the PON statistics query.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        Command command = commandChannel.createCommand(CommandCode.EG_GET_PON_STAT.ordinal());
        return (WanStatistics) commandChannel.execute(command);
    }

    /**
     * Clears both registration flags before asking the device to start ACS registration, so the
     * next getRegisterStatus poll checks LOID authentication and the TR069 channel again from the
     * start.
     */
    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        loidAuthenticated = false;
        tr069Connected = false;

        Command command = commandChannel.createCommand(CommandCode.EG_SET_ACS_REGISTER.ordinal());
        return (Boolean) commandChannel.execute(command, loidAuthInfo);
    }

    /**
     * Writes only the GPON password; setGponPassword delegates here. Unlike setGPONAuthInfo, no
     * save step follows.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        Command command = commandChannel.createCommand(CommandCode.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) commandChannel.execute(command, password);
    }

    /**
     * Only the base class records the EPON data; nothing is sent to the device, and true is
     * returned whenever the base call completes.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo authenticateResult) throws IOException, InterruptedException {
        super.setEponAuthInfo(authenticateResult);
        return true;
    }

    /**
     * Returns false before the base class sees the data unless DeviceState says GPON. The password
     * write runs even after a failed serial write, because execute sits on the left of the &&. The
     * save step runs only when both writes succeeded.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo authenticateResult) throws IOException, InterruptedException {
        if (DeviceState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(authenticateResult);

        Command command = commandChannel.createCommand(CommandCode.G_SET_GPON_SN.ordinal());
        boolean success = (boolean) commandChannel.execute(command, authenticateResult.getSn());

        command = commandChannel.createCommand(CommandCode.G_SET_GPON_PASSWORD.ordinal());
        success = (boolean) commandChannel.execute(command, authenticateResult.getPassword()) && success;

        success = success && isSaveDbDone();

        return success;
    }

    @Override
    public boolean setGponPassword(String authenticateResult) throws IOException, InterruptedException {
        return setAuthPassword(authenticateResult);
    }

    /**
     * Writes OUI and serial number to the device only for a factory configuration, or when the
     * firmware stamp is earlier than the date parsed from the fixed string; otherwise only the
     * base class stores the values and true is returned. When the writes run, both are issued, and
     * the save follows only if both succeed.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        super.setItmsAuthInfo(itmsAuthInfo);
        boolean isReset = itmsAuthInfo.isFactoryConfig();
        if (isReset || parseDate("16070922_0000").compareTo(getLastUpdateTime()) > 0) {
            Command command = commandChannel.createCommand(CommandCode.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            boolean success = (boolean) commandChannel.execute(command, itmsAuthInfo.manufacturerOUI);

            command = commandChannel.createCommand(CommandCode.EG_SET_CPE_SN.ordinal());
            success = (boolean) commandChannel.execute(command, itmsAuthInfo.serialNumber) && success;

            success = success && isSaveDbDone();
            return success;
        } else {
            return true;
        }
    }

    /**
     * Compares the new TR069 settings with those on the device and writes only the fields for
     * which isNonEmptyEqual(old, new) is false, one command per field. Because each write puts
     * execute before && success, one failed write does not stop later ones. The save step runs
     * only if every issued write succeeded. With no differing fields, no write is sent and the
     * outcome is isSaveDbDone alone.
     */
    @Override
    public boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException {
        super.setItmsConfig(tr069Config);
        Tr069Config oldConfig = getItmsConfig();
        Command command;
        String user, password, url;
        boolean success = true;
        if (!isNonEmptyEqual(oldConfig.getUrl(), tr069Config.getUrl())) {
            url = tr069Config.getUrl();
            command = commandChannel.createCommand(CommandCode.EG_SET_TR069ACS_URL.ordinal());
            success = (boolean) commandChannel.execute(command, url) && success;
        }
        if (!isNonEmptyEqual(oldConfig.getAcsUser(), tr069Config.getAcsUser())) {
            user = tr069Config.getAcsUser();
            command = commandChannel.createCommand(CommandCode.EG_SET_TR069ACS_USERNAME.ordinal());
            success = (boolean) commandChannel.execute(command, user) && success;
        }
        if (!isNonEmptyEqual(oldConfig.getAcsPassword(), tr069Config.getAcsPassword())) {
            password = tr069Config.getAcsPassword();
            command = commandChannel.createCommand(CommandCode.EG_SET_TR069ACS_PASSWORD.ordinal());
            success = (boolean) commandChannel.execute(command, password) && success;
        }

        if (!isNonEmptyEqual(oldConfig.getRequestUser(), tr069Config.getRequestUser())) {
            user = tr069Config.getRequestUser();
            command = commandChannel.createCommand(CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            success = (boolean) commandChannel.execute(command, user) && success;
        }

        if (!isNonEmptyEqual(oldConfig.getRequestPassword(), tr069Config.getRequestPassword())) {
            password = tr069Config.getRequestPassword();
            command = commandChannel.createCommand(CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            success = (boolean) commandChannel.execute(command, password) && success;
        }

        success = success && isSaveDbDone();

        return success;
    }

    /**
     * Sends the whole LOID record in one command; the save step is skipped when that write fails.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        Command command = commandChannel.createCommand(CommandCode.EG_SET_LOID_PWD.ordinal());
        boolean success = (boolean) commandChannel.execute(command, loidAuthInfo);
        return success && isSaveDbDone();
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        Command command = commandChannel.createCommand(CommandCode.EG_SET_SIMULATION_MODE.ordinal());
        return (boolean) commandChannel.execute(command, simulationMode);
    }

    /**
     * Reads the type from a new device-info query rather than from DeviceState, which the EPON and
     * GPON status methods consult instead.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        Command command = commandChannel.createCommand(CommandCode.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) commandChannel.execute(command);
        return deviceInfo.ponType;
    }

    /**
     * Collects the T-CONT count from a GPON query and the LLID from an EPON query, sending both
     * whatever the current PON type is; the GEM port field is always the string "0".
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException,
            InterruptedException {
        LogUtil.debug(logTag, "getLLIDReleated: ");
        LLIDReleated llidReleated = new LLIDReleated();
        Command command = commandChannel.createCommand(CommandCode.G_GET_PON_TCONT_COUNT.ordinal());
        String TCONTS = (String) commandChannel.execute(command);

        command = commandChannel.createCommand(CommandCode.E_GET_PON_INFO_LLID.ordinal());
        String LLID = (String) commandChannel.execute(command);

        String GEMPORT = "0";

        llidReleated.GEMPORT = GEMPORT;
        llidReleated.TCONTS = TCONTS;
        llidReleated.LLID = LLID;

        return llidReleated;
    }

    /**
     * Returns temperature, voltage and bias exactly as the device's strings, with no units added
     * and no parsing.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();

        // 温度
        Command command;
        command = commandChannel.createCommand(CommandCode.EG_GET_TEMPERATURE.ordinal());
        String temperatureString = (String) commandChannel.execute(command);

        // 电压
        command = commandChannel.createCommand(CommandCode.EG_GET_VOLTAGE.ordinal());
        String voltageString = (String) commandChannel.execute(command);

        // 偏置电流
        command = commandChannel.createCommand(CommandCode.EG_GET_BIAS.ordinal());
        String biasString = (String) commandChannel.execute(command);

        OtherStatistics otherStatistics = new OtherStatistics();

        otherStatistics.setTemperature(temperatureString);
        otherStatistics.setVoltage(voltageString);
        otherStatistics.setBias(biasString);

        return otherStatistics;
    }

    /**
     * On firmware stamped after the cutoff, writes the area code to the device with
     * EG_SET_AREA_CODE and returns the device's answer. Stamps at or before the cutoff return true
     * with no command. Any exception from the write also returns true, so only an explicit false
     * from the device yields false.
     */
    @Override
    public boolean isAreaCodeValid(AreaCodeInfo areaCode) throws IOException, InterruptedException {
        super.isAreaCodeValid(areaCode);
        Date date = parseDate("170423_0000");
        Date lastUpdateTime = getLastUpdateTime();
        if (date.compareTo(lastUpdateTime) >= 0) {
            return true;
        }
        Command command = commandChannel.createCommand(CommandCode.EG_SET_AREA_CODE.ordinal());
        try {
            return (boolean) commandChannel.execute(command, areaCode);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Always forwards with the GPON PON type to setCredentials, so it also waits fifteen seconds
     * before returning.
     */
    @Override
    public boolean changePassword(String username, String password) throws IOException, InterruptedException {
        return setCredentials(username, password, OnuConst.PonType.GPON);
    }

    /**
     * Reports offline without contacting the device.
     */
    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        return false;
    }
}
