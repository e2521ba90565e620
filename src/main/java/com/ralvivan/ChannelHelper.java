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
        initializer.channel.removeListener(channelListener);
        initializer.channel.addListener(channelListener);
    }

    /** Hands a failed read or write on the channel to the state listener. */
    public final ConnectionListener channelListener = new ConnectionListener() {
        @Override
        public void onSessionCreated() {
        }

        @Override
        public void onSessionOpened() {
        }

        @Override
        public void onSessionIdle() {
        }

        @Override
        public void onSessionClosed() {
        }

        @Override
        public void onMessageSent(Object message) {
        }

        @Override
        public void onMessageReceived(Object message) {
        }

        @Override
        public void onExceptionCaught(Exception exception) {
            notifyConnectionError(exception, OnuConst.ErrorNO.FAIL_CHANNEL_ERROR.ordinal());
        }
    };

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
     * Mirrors the ONU's optical side to its LAN port, or ends it: the device's stop() (logged
     * "map2LanOn") and reset() (logged "map2LanOff").
     */
    public boolean setNetMirror(NetMirrorConfig config) {
        try {
            return config.enable ? getConfigure().stop() : getConfigure().reset();
        } catch (Exception e) {
            LogUtil.error(TAG, "setNetMirror", e);
            return false;
        }
    }

    public IConfigure getConfigure() {
        return initializer.getApi();
    }
}
