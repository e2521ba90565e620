/*
 * Keeps an optical network unit's configuration in local storage through DAOs: area code, TR-069
 * (ITMS) settings, ITMS auth, LOID, and WAN entries with their static-IP or PPPoE details. Most
 * hardware queries here return fixed defaults, null or empty lists, and subclasses override them.
 * applyAreaCode restores a configuration from an area code in three steps: ITMS, WAN, then LOID.
 * prepareRegisterConfig removes non-TR069 WANs, then writes a WAN, credentials and ITMS settings.
 * Factory and user records share tables and are told apart by the IS_FACTORY column. Saving a
 * factory record wipes the table, while saving a user record replaces only user rows.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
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
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must supply isConfigRequired, which decides whether area-code restores touch the ITMS
 * and WAN tables at all.
 */
public abstract class OnuBaseDevice implements OnuDevice2 {

    /**
     * Used as the log tag by every log call in this class.
     */
    public static final String TAG = "com.ralvivan.m20";
    public PlatformControllerFactory.PlatformController listener;
    /**
     * The DAOs below are all built from the one constructor context and are public, so subclasses
     * share the same storage handles.
     */
    public DeviceInfoDao deviceInfoDao;
    public Context context;
    public Tr069Dao tr069Dao;
    public ItmsAuthDao itmsAuthDao;
    public LoidAuthDao loidAuthDao;
    public WanDao wanDao;
    public NetInfoDao netInfoDao;
    public PppoeDao pppoeDao;
    public AreaCodeDao areaCodeDao;

    /**
     * Creates every DAO eagerly, so storage access is ready before any configuration method runs.
     */
    public OnuBaseDevice(Context context, PlatformControllerFactory.PlatformController listener) {
        this.context = context;
        this.listener = listener;
        deviceInfoDao = new DeviceInfoDao(context);
        tr069Dao = new Tr069Dao(context);
        itmsAuthDao = new ItmsAuthDao(context);
        loidAuthDao = new LoidAuthDao(context);
        wanDao = new WanDao(context);
        netInfoDao = new NetInfoDao(context);
        pppoeDao = new PppoeDao(context);
        areaCodeDao = new AreaCodeDao(context);
    }

    /**
     * Returning true here matters to checkBootState, which then resets and reinitialises ONUHelper
     * instead of returning this device.
     */
    @Override
    public boolean start() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "isNeedSetConfig: ");
        return true;
    }

    @Override
    public boolean stop() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "map2LanOn");
        return true;
    }

    /**
     * Final and synchronized, so restores on one instance run one at a time and subclasses cannot
     * reorder the steps. A null argument falls back to the stored area code from getAreaCode,
     * which is an empty AreaCodeInfo when nothing is stored. A failed step only logs a warning and
     * the next step still runs. An exception skips the remaining steps. The method returns true in
     * every case.
     */
    @Override
    public final synchronized boolean applyAreaCode(AreaCodeInfo areaCodeInfo) {

        AreaCodeInfo areaCodeInfo2Restore = areaCodeInfo != null ? areaCodeInfo : getAreaCode();
        // USER makes restoreLoidAuth read rows whose IS_FACTORY is false.
        RestoreScope restoreScope = RestoreScope.USER;
        try {
            //恢复ACS
            if (!applyItmsConfig(areaCodeInfo2Restore)) {
                LogUtil.warn(TAG, "restoreItms error:areaCodeInfo-->" + areaCodeInfo2Restore);
            }
            //恢复WAN
            if (!restoreWan(areaCodeInfo2Restore, restoreScope)) {
                LogUtil.warn(TAG, "restoreWan error:areaCodeInfo-->" + areaCodeInfo2Restore);
            }
            //恢复LOID
            if (!restoreLoidAuth(restoreScope)) {
                LogUtil.warn(TAG, "restoreLoid error:areaCodeInfo-->" + areaCodeInfo2Restore);

            }

        } catch (Exception e) {
            LogUtil.error(TAG + ":restoreConfig", e);
        }
        return true;
    }

    /**
     * Deletes every stored area code before saving the new one, so the table holds one row and
     * getAreaCode's "first row" is that row. Returns false only when the DAO throws SQLException.
     */
    @Override
    public boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {

        LogUtil.debug(TAG, "setAreaCode: ");
        try {
            List<AreaCodeInfo> areaCodeInfoList = areaCodeDao.queryAll();
            if (areaCodeInfoList != null) {
                areaCodeDao.deleteAll(areaCodeInfoList);
            }
            areaCodeDao.save(areaCodeInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When the subclass says no configuration is required, nothing is written and the step counts
     * as successful.
     */
    private boolean applyItmsConfig(AreaCodeInfo areaCodeInfo2Restore) throws IOException, InterruptedException {
        if (isConfigRequired(areaCodeInfo2Restore)) {
            Tr069Config tr069Config = ConfigConverter.toTr069Config(areaCodeInfo2Restore);
            return setItmsConfig(tr069Config);
        }
        return true;
    }

    /**
     * Only FACTORY selects factory rows; USER and ZERO both read user rows. With no matching row,
     * a default LoidAuthInfo built from fixed literals is stored instead. With several rows, the
     * first one returned is used. The result is whatever setLoidAuthInfo returns, or false on
     * SQLException.
     */
    private boolean restoreLoidAuth(RestoreScope restoreScope) throws IOException, InterruptedException {
        boolean isFactoryConfig = restoreScope == RestoreScope.FACTORY;
        try {
            List<LoidAuthInfo> loidInfo = loidAuthDao.queryByField("IS_FACTORY", isFactoryConfig);
            LoidAuthInfo loidAuthInfo2Restore;
            if (loidInfo == null || loidInfo.size() == 0) {
                loidAuthInfo2Restore = new LoidAuthInfo("10000100", "000000");
            } else {
                loidAuthInfo2Restore = loidInfo.get(0);
            }
            return setLoidAuthInfo(loidAuthInfo2Restore);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports success when no configuration is required, or when modifyWan returns SUCCESS or
     * FAIL_SERVICE_MODE_ALREADY_EXISTED. Any other result counts as failure, including a null
     * return.
     */
    private boolean restoreWan(AreaCodeInfo areaCodeInfo2Restore, RestoreScope restoreScope) throws IOException, InterruptedException {
        Wan.ErrorNO errorNO = Wan.ErrorNO.SUCCESS;
        if (isConfigRequired(areaCodeInfo2Restore)) {
            Wan wan = ConfigConverter.toWan(areaCodeInfo2Restore);
//            固定的 1
            wan.setIndex("1");
            errorNO = modifyWan(wan);
        }
        return errorNO == Wan.ErrorNO.SUCCESS || errorNO == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
    }

    /**
     * Shared gate for applyItmsConfig and restoreWan: false makes both return true without writing
     * anything.
     */
    public abstract boolean isConfigRequired(AreaCodeInfo areaCodeInfo);

    @Override
    public boolean isOnline() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "isOpticalConnected");
        return false;
    }

    @Override
    public boolean refresh() throws IOException, InterruptedException {
        return true;
    }

    /**
     * 恢复过程中配置出厂配置或者用户配置
     */
    public enum RestoreScope {
        FACTORY,
        USER,
        ZERO;
    }

    @Override
    public boolean authenticate(String ponNum, OnuConst.PonType ponType) throws IOException, InterruptedException{
        LogUtil.debug(TAG, "update PonType: ");
        return false;
    }

    @Override
    public boolean clear() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "clear: ");
        return false;
    }

    @Override
    public boolean save() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "reboot: ");
        return false;

    }
    @Override
    public boolean changePassword(String oldPw, String newPw) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "update: ");
        return false;
    }
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "sendHeartbeat: ");
        return false;
    }
    /**
     * Empties the device-info, TR-069, LOID, WAN, NetInfo and PPPoE tables, but leaves the
     * ITMS-auth and area-code tables alone. A SQLException is thrown to the caller rather than
     * caught, so tables after the failing one stay untouched.
     */
    @Override
    public boolean checkDatabase() throws SQLException {
//        ONU信息列表
        List<DeviceInfo> deviceInfos = deviceInfoDao.queryAll();
        deviceInfoDao.deleteAll(deviceInfos);
//        acs 配置信息
        List<Tr069Config> itmsAuthInfoList = tr069Dao.queryAll();
        tr069Dao.deleteAll(itmsAuthInfoList);

//        loid 配置信息
        List<LoidAuthInfo> loidAuthInfoList = loidAuthDao.queryAll();
        loidAuthDao.deleteAll(loidAuthInfoList);

//        wan 配置信息
        List<Wan> wanList = wanDao.queryAll();
        wanDao.deleteAll(wanList);
        List<Wan.NetInfo> netInfoList = netInfoDao.queryAll();
        netInfoDao.deleteAll(netInfoList);
        List<Wan.PPPoE> pppoeList = pppoeDao.queryAll();
        pppoeDao.deleteAll(pppoeList);

        return true;
    }

    @Override
    public Date getLastUpdateTime() throws IOException, InterruptedException {
        // Long.MAX_VALUE milliseconds is the latest instant a Date can hold, so this value
        // compares as later than any real timestamp.
        return new Date(Long.MAX_VALUE);
    }

    @Override
    public FormFactor getFormFactor() throws IOException, InterruptedException {
        return FormFactor.SFF;
    }

    /**
     * Because start() in this class returns true, the default path always resets the ONUHelper
     * singleton. It then initialises ONUHelper with the PON type held by DeviceState and returns
     * its configure object, or null when init does not return SUCCESS. This device is returned
     * only when an overriding start() returns false.
     */
    @Override
    public IConfigure checkBootState() throws IOException, InterruptedException {
        if (start()) {
            LogUtil.debug(TAG, "acs reset");
            ONUHelper onuHelper = ONUHelper.getInstance(context);
            onuHelper.reset();
            OnuConst.ErrorNO errorNo = onuHelper.init(DeviceState.getInstance().getPonType(), false);
            return errorNo != OnuConst.ErrorNO.SUCCESS ? null : onuHelper.getConfigure();
        }
        return this;
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "map2LanOff");
        return true;
    }


    @Override
    public int getWanCount() {
        return -1;
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getOpticalPower: ");
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getDeviceInfo: ");
        return null;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getWanStatistics: ");
        return null;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getOtherStatistics: ");
        return null;
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        LogUtil.info(TAG, "getRegisterStatus: ");
        return null;
    }

    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "acs register: ");
        return false;
    }
    /**
     * Steps run in a fixed order and stop at the first failure, and earlier changes are not
     * undone. First, every WAN whose service model is not TR069 is deleted, and the method returns
     * false on the first delete that is not SUCCESS. Next, a WAN built from the area code is
     * created, where FAIL_SERVICE_MODE_ALREADY_EXISTED also counts as success. Then the LOID
     * record is stored, and finally the ITMS settings, whose result becomes the return value.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        ArrayList<Wan> wanList = getWans();
        if (wanList != null) {
            for (Wan wan : wanList) {
                LogUtil.debug(TAG, "acs delete wan");
                if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
                    Wan.ErrorNO errNo = deleteWan(wan);
                    LogUtil.debug(TAG, "prepareRegisterConfig: delete wan" + errNo.toString());
                    if (errNo != Wan.ErrorNO.SUCCESS) {

                        return false;
                    }
                }
            }
        }
        Wan.ErrorNO errNo = createWan(ConfigConverter.toWan(areaCodeInfo));
        LogUtil.debug(TAG, "prepareRegisterConfig: createWan" + errNo.toString());
        if (errNo != Wan.ErrorNO.SUCCESS && errNo != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
            return false;
        }
        LogUtil.debug(TAG, "acs create wan");
        if (!setLoidAuthInfo(loidAuthInfo)) {
            return false;
        }
        LogUtil.debug(TAG, "acs set loid");
        boolean itmsConfigured = setItmsConfig(ConfigConverter.toTr069Config(areaCodeInfo));
        LogUtil.debug(TAG, "acs set itms");
        return itmsConfigured;
    }


    /**
     * Same sequence as the LOID overload, but the credential step stores the GPON password. An
     * empty password makes setGponPassword throw InvalidParameterException, which propagates
     * instead of returning false.
     */
    @Override
    public boolean prepareRegisterConfig(GponAuthInfo gPONAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        ArrayList<Wan> wanList = getWans();
        if (wanList != null) {
            for (Wan wan : wanList) {
                LogUtil.debug(TAG, "acs delete wan");
                if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
                    Wan.ErrorNO errNo = deleteWan(wan);
                    LogUtil.debug(TAG, "prepareRegisterConfig: delete wan" + errNo.toString());
                    if (errNo != Wan.ErrorNO.SUCCESS) {
                        return false;
                    }
                }
            }
        }
        Wan.ErrorNO errNo = createWan(ConfigConverter.toWan(areaCodeInfo));
        LogUtil.debug(TAG, "prepareRegisterConfig: createWan" + errNo.toString());
        if (errNo != Wan.ErrorNO.SUCCESS && errNo != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
            return false;
        }
        LogUtil.debug(TAG, "acs create wan");
        if (!setGponPassword(gPONAuthInfo.getPassword())) {
            return false;
        }
        LogUtil.debug(TAG, "acs set loid");
        boolean itmsConfigured = setItmsConfig(ConfigConverter.toTr069Config(areaCodeInfo));
        LogUtil.debug(TAG, "acs set itms");
        return itmsConfigured;

    }
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getEponAuthStatus: ");
        return null;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getGponAuthStatus: ");
        return null;
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setEponAuthInfo: ");
        return false;
    }


    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getLoidAuthInfo: ");
        return null;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getLoidAuthStatus: ");
        // Always reports FAIL_AUTH_INIT here, whatever LOID has been stored.
        LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
        return loidAuthStatus;
    }

    /**
     * A factory record removes every LOID row, factory and user, before saving. A user record
     * removes only user rows, so a stored factory default survives. An empty or null LOID is
     * replaced with a fixed literal before the save. Returns false only on SQLException.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setLoidAuthInfo: ");
        try {
            if (loidAuthInfo.isFactoryConfig()) {
                List<LoidAuthInfo> loidInfo = loidAuthDao.queryAll();
                loidAuthDao.deleteAll(loidInfo);
            } else {
                List<LoidAuthInfo> loidInfo = loidAuthDao.queryByField("IS_FACTORY", Boolean.FALSE);
                if (loidInfo != null) {
                    for (LoidAuthInfo item : loidInfo) {
                        loidAuthDao.delete(item);
                    }
                }
            }
            if (TextUtils.isEmpty(loidAuthInfo.getLoid())) {
                loidAuthInfo.setLoid("100001000");
            }
            loidAuthDao.save(loidAuthInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getGPONAuthInfo: ");
        return null;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getEponAuthInfo: ");
        return null;
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gPONAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setGPONAuthInfo: ");
        return false;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getItmsAuthInfo: ");
        return null;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getItmsStatus: ");
        return null;
    }

    /**
     * Replaces only rows whose factory flag matches the new record. Unlike LOID and TR-069
     * storage, saving a factory record here leaves user rows in place.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setItmsAuthInfo-->" + itmsAuthInfo.toString());
        try {
            List<ItmsAuthInfo> itmsAuthInfoList = itmsAuthDao.queryByField("IS_FACTORY", itmsAuthInfo.isFactoryConfig());
            itmsAuthDao.deleteAll(itmsAuthInfoList);
            itmsAuthDao.save(itmsAuthInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getItmsConfig: ");
        return null;
    }

    @Override
    public Tr069Config getTr069Config(AreaCodeInfo areaCodeInfo) {
        return ConfigConverter.toTr069Config(areaCodeInfo);
    }

    /**
     * A factory config first clears the whole table, and user rows are then removed in every case.
     * For example, with factory row F and user row U stored, saving user row V leaves F and V,
     * while saving factory row G leaves only G. Returns false only on SQLException.
     */
    @Override
    public boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setItmsConfig: ");
        try {
            if (tr069Config.isFactoryConfig()) {
                List<Tr069Config> itmsAuthInfoList = tr069Dao.queryAll();
                if (itmsAuthInfoList != null) {
                    tr069Dao.deleteAll(itmsAuthInfoList);
                }
            }
            List<Tr069Config> itmsAuthInfoList = tr069Dao.queryByField("IS_FACTORY", Boolean.FALSE);
            if (itmsAuthInfoList != null) {
                for (Tr069Config tr069 : itmsAuthInfoList) {
                    tr069Dao.delete(tr069);
                }
            }
            tr069Dao.save(tr069Config);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getSimulationMode: ");
        return null;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setSimulationMode: ");
        return false;
    }

    /**
     * Returns the first stored area code, or a new empty AreaCodeInfo when the table is empty. The
     * empty object is also returned when the query throws; a null list leads to a
     * NullPointerException, which is caught by the broad catch.
     */
    @Override
    public AreaCodeInfo getAreaCode() {
        LogUtil.debug(TAG, "getAreaCode: ");
        AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
        try {
            List<AreaCodeInfo> areaCodeInfos = areaCodeDao.queryAll();
            if (areaCodeInfos.size() == 0) {
                return areaCodeInfo;
            }
            return areaCodeInfos.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areaCodeInfo;
    }


    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        return AreaCodeInfo.Operator.CTCC;
    }

    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    @Override
    public List<RawWan> getRawWans()throws IOException, InterruptedException{
        return new ArrayList<>();
    }

    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getVoipStatus: ");
        return null;
    }

    @Override
    public boolean setWanEnabled(String index, boolean enabled) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean setRouting(String index, boolean enabled) throws IOException, InterruptedException {
        return true;
    }

    /**
     * Linear scan that compares service-model enum values by identity. It returns false when
     * either argument is null or the list is empty, and true on the first WAN with the same model.
     */
    public boolean hasSameServiceModel(List<Wan> wans, Wan local) {
        if (wans == null || local == null) {
            return false;
        }
        Iterator<Wan> it = wans.iterator();
        while (it.hasNext()) {
            Wan wan = it.next();
            if (wan.getServiceModel() == local.getServiceModel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removal runs before the save so that rows matching this WAN, and their PPPoE or NetInfo
     * rows, are gone before the new rows are written.
     */
    private Wan saveWan(Wan wan) throws SQLException {
        removeExistingWan(wan);
        return normalizeWan(wan);
    }

    /**
     * For a STATIC WAN, the NetInfo is saved and then read back by its five address fields. For a
     * PPPOE WAN, the PPPoE row is saved and read back by user and password. The WAN is then linked
     * to the stored row that queryFirst finds. Any other net model leaves both links null. The
     * link for the unused type is always cleared before the WAN row itself is saved.
     */
    private Wan normalizeWan(Wan wan) throws SQLException {
        Wan.NetInfo netInfo = null;
        Wan.PPPoE pppoe = null;
        if (wan.getNetModel() == Wan.NetModel.STATIC) {
            netInfoDao.save(wan.getNetInfo());
            netInfo = wan.getNetInfo();
            String ip = netInfo.getIp();
            String mask = netInfo.getMask();
            String gateway = netInfo.getGateway();
            String dns1 = netInfo.getDns1();
            String dns2 = netInfo.getDns2();
            netInfoDao.save(netInfo);
            // When several stored rows share these five values, queryFirst decides which one the
            // WAN is linked to.
            netInfo = netInfoDao.queryFirst(new String[]{"IP", "MASK", "GATEWAY", "DNS1", "DNS2"}, new String[]{ip, mask, gateway, dns1, dns2});
        } else if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            pppoeDao.save(wan.getPppoe());
            String user = wan.pppoe.getUser();
            String password = wan.pppoe.getPassword();
            // Looks the row up again by credentials only, so two PPPoE entries with the same user
            // and password resolve to whichever queryFirst returns.
            pppoe = pppoeDao.queryFirst(new String[]{"user", "password"}, new String[]{user, password});
        }
        wan.setPppoe(pppoe);
        wan.setNetInfo(netInfo);
        wanDao.save(wan);
        return wan;
    }

    /**
     * A factory WAN wipes the WAN, PPPoE and NetInfo tables entirely. A user WAN removes each
     * stored user WAN that equals it under Wan.equals, along with that WAN's PPPoE or NetInfo row,
     * chosen by its net model. Factory WANs are left in place.
     */
    private void removeExistingWan(Wan wan) throws SQLException {
        if (wan.isFactoryConfig()) {
            List<Wan> wanList = wanDao.queryAll();
            if (wanList != null) {
                wanDao.deleteAll(wanList);
            }

            List<Wan.PPPoE> pppoeList = pppoeDao.queryAll();
            if (pppoeList != null) {
                pppoeDao.deleteAll(pppoeList);
            }

            List<Wan.NetInfo> netInfoList = netInfoDao.queryAll();
            if (netInfoList != null) {
                netInfoDao.deleteAll(netInfoList);
            }
        } else {
            List<Wan> wanList = wanDao.queryByField("IS_FACTORY", Boolean.FALSE);
            if (wanList != null) {
                for (Wan wan1 : wanList) {
                    if (wan1.equals(wan)) {
                        if (wan1.getNetModel() == Wan.NetModel.PPPOE) {
                            pppoeDao.delete(wan1.getPppoe());
                        } else if (wan1.getNetModel() == Wan.NetModel.STATIC) {
                            netInfoDao.delete(wan1.getNetInfo());
                        }
                        wanDao.delete(wan1);
                    }
                }
            }
        }
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getWans: ");
        return null;
    }

    @Override
    public Wan getWan(AreaCodeInfo areaCodeInfo) {
        return ConfigConverter.toWan(areaCodeInfo);
    }

    /**
     * A null WAN returns FAIL before anything is logged or written. Otherwise the WAN goes through
     * saveWan, and any SQLException maps to FAIL.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        if (wan == null) {
            return Wan.ErrorNO.FAIL;
        }
        LogUtil.debug(TAG, "createWan: wan-->" + wan.toString());
        try {
            saveWan(wan);
            return Wan.ErrorNO.SUCCESS;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Wan.ErrorNO.FAIL;
    }

    /**
     * Uses the same removal rules as saveWan without saving anything, so deleting a factory WAN
     * empties all WAN-related tables.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "deleteWan: ");
        try {
            removeExistingWan(wan);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shares createWan's remove-then-save path, so modifying and creating a WAN write storage the
     * same way.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "modifyWan: ");
        try {
            saveWan(wan);
            return Wan.ErrorNO.SUCCESS;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Storage writes in this class take effect when each DAO call runs, so there is nothing to
     * flush here.
     */
    @Override
    public boolean commit() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "reset: ");
        return true;
    }

    @Override
    public boolean setWlanApState(boolean enable) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    @Override
    public boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setWpsEnable(boolean enable) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setWpsMode(boolean mode) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getAuthPassword: ");
        return "";
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getGponPassword: ");
        return "";
    }

    /**
     * A null or empty password throws InvalidParameterException, which is unchecked and is not
     * caught by the callers in this class. Any other value returns true without being stored.
     */
    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(password)) {
            throw new InvalidParameterException("password can not be null!");
        }
        LogUtil.debug(TAG, "setGponPassword: ");
        return true;
    }

    /**
     * Same rule as setGponPassword: an empty or null password throws, and any other value returns
     * true without being stored.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(password)) {
            throw new InvalidParameterException("password can not be null!");
        }
        LogUtil.debug(TAG, "setAuthPassword: ");
        return true;
    }

    /**
     * Calls type.name() before anything else, so a null type throws NullPointerException.
     */
    @Override
    public boolean setPonType(OnuConst.PonType type) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setPonType: type-->" + type.name());
        return false;
    }

    /**
     * Unlike a plain equals check, an empty or null first argument always gives false. For
     * example, ("", "") gives false and ("a", "a") gives true.
     */
    public final boolean isNonEmptyEqual(String s1, String s2) {
        return !TextUtils.isEmpty(s1) && s1.equals(s2);
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getPonType: ");
        return null;
    }

    @Override
    public boolean setCredentials(String authAccount, String authPassword, OnuConst.PonType pontype) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setEnabled(boolean enabled) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean setVoIP(VoIP voip) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setVoIP: ");
        return false;
    }

    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getVoIP: ");
        return null;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getLLIDReleated: ");
        return null;
    }

    @Override
    public boolean isAreaCodeValid(AreaCodeInfo info) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "isAreaCodeValid: ");
        return true;
    }

    @Override
    public ModuleTypes.ModuleType getRegistration() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getRegistration: ");
        return null;
    }

    /**
     * Performs no mapping and reports success.
     */
    @Override
    public boolean mapOpticalToLan() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "mapOpticalToLan: ");
        return true;
    }


}
