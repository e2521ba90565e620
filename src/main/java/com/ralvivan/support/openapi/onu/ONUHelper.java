/*
 * Wraps a ChannelHelper built by ChannelHelperFactory and keeps at most one ONUHelper reachable
 * through a static singleton. createChannel or powerOn(WorkMode) failures, destroy,
 * destroyChannel, powerOff and connection errors reported to the state listener all clear that
 * singleton. After that, the next getInstance builds a fresh helper. init starts usage gathering
 * on DeviceSession and destroy stops it. In debug mode, a successful init is followed by stopping
 * the configured device.
 */
package com.ralvivan.support.openapi.onu;

import android.content.Context;

import com.ralvivan.ChannelHelper;
import com.ralvivan.ChannelHelperFactory;
import com.ralvivan.DebugGate;
import com.ralvivan.DeviceSession;
import com.ralvivan.LogUtil;
import com.ralvivan.NetMirrorConfig;
import com.ralvivan.BoxCommand;
import com.ralvivan.OnuDevice2;

/*
 * 使用单例模式,因为同一时间只允许有一个对象
 */
public final class ONUHelper {
    public static final String TAG = "OnuHelper";
    /**
     * Every operation delegates to this helper, which is set once in the constructor.
     */
    public ChannelHelper helper;
    public Context mContext;
    /**
     * Set to null by several methods below so that the next getInstance call builds a new helper.
     * Instances already handed out keep their own ChannelHelper.
     */
    public static ONUHelper singleton = null;

    public ONUHelper(Context context, Platform platform,
                      String... androidPlatformOnuServicePackageNames) {
        LogUtil.log(TAG, "新创建ONU工具类");
        helper = ChannelHelperFactory.create(context, platform,
                androidPlatformOnuServicePackageNames);
    }

    /*
     * 调试模式下取用ONU后仅仅释放资源
     */
    private void doDebug(OnuConst.ErrorNO r) {
        // The configured device is stopped only when the debug gate is on and init succeeded. Any
        // exception, including a ClassCastException when getConfigure does not return an
        // OnuDevice2, is swallowed, so init still returns its result.
        try {
            if (DebugGate.isEnabled())
                if (r == OnuConst.ErrorNO.SUCCESS)
                    ((OnuDevice2) getConfigure()).stop();
        } catch (Exception e) {
        }
    }

    /*
     * 开始或停止统计ONU的使用情况
     */
    private void gatherOnuUsage(boolean s) {
        // Exceptions from DeviceSession are swallowed, so neither init nor destroy fails because
        // of usage gathering.
        try {
            if (s)
                DeviceSession.getInstance().startGather();
            else
                DeviceSession.getInstance().stopGather();
        } catch (Exception e) {
        }

    }

    /*
     * 默认使用Pda模式
     */
    public static synchronized ONUHelper getInstance(Context context) {
        return getInstance(context, Platform.Pda);
    }

    /*
     * androidPlatformOnuServicePackageNames 增加pda时,要设定平板上的包名
     */
    public static synchronized ONUHelper getInstance(Context context,
                                                     Platform platform, String... androidPlatformOnuServicePackageNames) {
        // Once a singleton exists, the context, platform and package names of later calls are
        // ignored. For example, asking for BoxWifi after a Pda helper was made still returns the
        // Pda helper.
        if (singleton != null) return singleton;
        singleton = new ONUHelper(context, platform, androidPlatformOnuServicePackageNames);
        return singleton;
    }

    /**
     * 需要先设置设备的pon类型,然后再initialize<br/>
     *
     * @param ponType gpon或epon
     */
    public OnuConst.ErrorNO init(OnuConst.PonType ponType) {
        return init(ponType, false);
    }

    /**
     * 需要先设置设备的pon类型,然后再initialize<br/>
     *
     * @param ponType gpon或epon
     * @param isRepear 是否恢复配置
     * @return 为null时按FAIL返回
     */
    public OnuConst.ErrorNO init(OnuConst.PonType ponType, boolean isRepear) {
        LogUtil.log(TAG, "初始化ONU,是否恢复配置-->" + isRepear);
        // A null result is turned into FAIL below, so the log line can call name() without a null
        // check.
        OnuConst.ErrorNO r = helper.init(ponType, isRepear);
        if (r == null)
            r = OnuConst.ErrorNO.FAIL;
        doDebug(r);
        // Gathering starts whatever r is, including a failure code.
        gatherOnuUsage(true);
        LogUtil.log(TAG, "ONU初始化结果-->" + r.name());
        return r;
    }

    /**
     * 全局注册设备数据监听回调<br/>
     */
    public void setCallback(Callback callback) {
        helper.setCallback(callback);
        return;
    }

    /**
     * <p>
     * 创建通道
     * </p>
     * <p>
     * 失败时重置单例
     * </p>
     */
    public boolean createChannel() {
        LogUtil.log(TAG, "createChannel");
        // On failure the singleton is cleared, but this object stays usable by anyone already
        // holding it.
        boolean r = helper.createChannel();
        if (!r)
            singleton = null;
        return r;
    }

    /**
     * <p>
     * 断开通道
     * </p>
     *
     * <p>
     * 并重置单例
     * </p>
     */
    public boolean destroyChannel() {
        LogUtil.log(TAG, "destroyChannel");
        // The helper's outcome is not checked, so this method returns true in every case.
        helper.destroyChannel();
        singleton = null;
        return true;
    }

    /**
     * <p>
     * 销毁ONU并重置单例
     * </p>
     *
     * <p>
     * boolean r=destroy()，<br/>
     * if(!r){destroyChannel();}<br/>
     * </p>
     */
    public boolean destroy() {
        // The singleton is cleared and gathering stops even when r is false.
        boolean r = helper.destroy();
        LogUtil.log(TAG, "销毁ONU-->" + r);
        singleton = null;
        gatherOnuUsage(false);
        return r;
    }



    /*
        设置网络镜像
     * */
    public boolean setNetMirror(NetMirrorConfig config) {
        return helper.setNetMirror(config);
    }

    /**
     * 按指定模式上电,失败时重置单例<br/>
     */
    public boolean powerOn(WorkMode mode) {
        boolean r = helper.powerOn(mode);
        if (!r)
            singleton = null;
        return r;
    }

    /**
     * 按test模式上电<br/>
     */
    public boolean powerOn() {
        // Calls the helper directly, so unlike powerOn(WorkMode), a failure here leaves the
        // singleton in place.
        return helper.powerOn(WorkMode.test);
    }

    /**
     * <b>关闭系统</b><br/>
     * 单例对象会重置
     */
    public boolean powerOff() {
        // The singleton is cleared before the helper runs, so it is gone even if powerOff returns
        // false.
        singleton = null;
        return helper.powerOff();
    }

    /**
     * <b>重启系统</b><br/>
     */
    public boolean reboot() {
        return helper.reboot();
    }

    /**
     * <b>恢复出厂配置</b><br/>
     */
    public boolean reset() {
        return helper.reset();
    }



    /**
     * <p>
     * 通道是否已连接
     * </p>
     */
    public boolean isChannelConnected() {
        return helper.isChannelCreated();
    }


    public void setOnuStateListener(final OnuStateListener listener) {
        // The wrapper accepts a null listener. A connection error clears the singleton, if it is
        // still this helper, after the caller is notified.
        helper.setOnuStateListener(new OnuStateListener() {
            @Override
            public void onConnectionError(Exception e, int id) {
                if (listener != null) listener.onConnectionError(e, id);
                // Locks the class, the same monitor getInstance uses, and compares by identity, so
                // a helper created after this one is not cleared.
                synchronized (ONUHelper.class) {
                    if (singleton == ONUHelper.this)
                        singleton = null;
                }
            }
        });
    }

    public interface Callback {
        void onBack(BoxCommand.DeviceInfo2 info);
    }

    public interface OnuStateListener {
        public void onConnectionError(Exception e, int id);
    }

    public IConfigure getConfigure() {
        return helper.getConfigure();
    }

    public static enum Platform {
        BoxBt, BoxWifi, Pda;
    }

    public static enum WorkMode {
        simulate,
        test
    }


}
