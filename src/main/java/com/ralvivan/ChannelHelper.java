package com.ralvivan;

import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * What ONUHelper does on one platform: the channel to the ONU, its power, and the session that
 * OnuInitializer builds on init. Subclasses supply the channel and the platform's power states.
 */
public abstract class ChannelHelper {
    public static final String TAG = "ChannelHelper";
    public OnuInitializer initializer;
    public PlatformControllerFactory.PlatformController controller;
    /** Whether the last init was given a PON type. */
    public boolean ponTypeSet;
    public ONUHelper.Callback callback;
    public ONUHelper.OnuStateListener stateListener;

    public abstract OnuConst.ErrorNO init(OnuConst.PonType ponType, boolean restoreConfiguration);

    public abstract boolean createChannel();

    public abstract boolean destroyChannel();

    public abstract boolean isChannelCreated();

    public abstract boolean isSupported();

    public abstract boolean isWorkModeActive(ONUHelper.WorkMode workMode);

    public void setCallback(ONUHelper.Callback callback) {
        this.callback = callback;
    }

    /** Hands the box's device info to the registered callback. */
    public void notifyDeviceInfo(BoxCommand.DeviceInfo2 info) {
        if (callback != null && info != null) {
            callback.onBack(info);
        }
    }

    public void setOnuStateListener(ONUHelper.OnuStateListener listener) {
        this.stateListener = listener;
    }

    /** Reports a broken channel to the state listener. */
    public void notifyConnectionError(Exception e, int id) {
        if (stateListener != null) {
            stateListener.onConnectionError(e, id);
        }
    }

    /**
     * Powers the ONU in the given mode; true once the platform reports that mode active.
     */
    public boolean powerOn(ONUHelper.WorkMode mode) {
        if (isWorkModeActive(mode)) {
            return true;
        }
        boolean on = mode == ONUHelper.WorkMode.simulate ? controller.powerOnSimulate() : controller.powerOn();
        return on && isWorkModeActive(mode);
    }

    public boolean powerOff() {
        if (initializer != null) {
            initializer.release();
        }
        return controller.powerOff();
    }

    /** Reboots the ONU (the device's save(), logged as "reboot"). */
    public boolean reboot() {
        try {
            return getConfigure().save();
        } catch (Exception e) {
            LogUtil.error(TAG, "reboot", e);
            return false;
        }
    }

    /** Restores the ONU's factory settings (the device's commit(), logged as "reset"). */
    public boolean reset() {
        try {
            return getConfigure().commit();
        } catch (Exception e) {
            LogUtil.error(TAG, "reset", e);
            return false;
        }
    }

    /** Closes the session and powers the ONU off. */
    public boolean destroy() {
        if (initializer == null) {
            return false;
        }
        initializer.stop();
        initializer.release();
        return controller.powerOff();
    }

    /**
     * Mirroring the ONU's traffic to a port of the platform: no platform here offers it.
     */
    public boolean setNetMirror(NetMirrorConfig config) {
        LogUtil.warn(TAG, "setNetMirror not supported: " + config);
        return false;
    }

    public IConfigure getConfigure() {
        return initializer.getApi();
    }
}
