/*
 * Brings up an ONU over a channel and returns an ErrorNO for each outcome. init may restore a
 * firmware image first. It then powers the device and waits, closes any old session, reconnects
 * the channel if needed and opens a PonSession. Last, it queries the PON type and tries to set it
 * when it differs. The session field is shared by init, getApi, stop and release, so getApi only
 * works after init has created a session.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * 完成<b>ONUModule</b>初始化工作,完成初始化状态机并通过其操作onu
 */
public final class OnuInitializer implements OnuSession {

    public Context context;// 应用上下文
    public PlatformControllerFactory.PlatformController config;// 设备配置,供Onu初始化使用
    public Channel channel;// onu通道
    public OnuDevice2 onuApi;// onu操作接口
    public OnuDevice session;// 当前的onu
    public final String TAG = OnuInitializer.class.getName();

    /**
     * config and channel are null-checked here; context is not.
     */
    public OnuInitializer(final Context context, final PlatformControllerFactory.PlatformController config, final Channel channel) {
        this.context = context;
        this.config = Objects2.requireNonNull(config);
        this.channel = Objects2.requireNonNull(channel);
    }

    /**
     * 文件复制
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyFile(File src, File dest) throws IOException {
        // Copies in 5 KB chunks; both streams are closed in finally even when the read or write
        // throws.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] byt = new byte[1024 * 5];
            int len;
            while ((len = bis.read(byt)) != -1) {
                bos.write(byt, 0, len);
            }
            bos.flush();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }


    /**
     * Nulls the session after closing it, so getApi throws until init runs again.
     */
    @Override
    public synchronized boolean release() {
        clearState();
        if (null != session) {
            session.close();
            session = null;
        }
        return true;
    }

    /**
     * Any failing step returns its own error code at once; SUCCESS comes only after a session
     * reports success and the type is null or already matches.
     */
    @Override
    public OnuConst.ErrorNO init(OnuConst.PonType type, boolean appConfig, AreaCodeInfo info) {
        // With no requested type, the area-code restore is skipped and init ends right after the
        // session is opened.
        if (type == null) {
            appConfig = false;
        }
        if(type != null) {
            if (ApiInfo.isPlatformCompatible()) {
                restoreFirmware(type);
            }
        }
        LogUtil.info(TAG, "开始初始化ONU");
        // 初始化Onu所用状态位
        DeviceState.getInstance().setInitialized(false);

        // After a successful power-on it waits 10 s before using the channel; an interrupted wait
        // returns FAIL_INTERRUPT.
        if (!config.isPowered()) {
            boolean isOn = config.powerOn();
            if (isOn) {
                try {
                    final int sleepTime = 10000;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {

                    return OnuConst.ErrorNO.FAIL_INTERRUPT;
                }
            } else {
                return OnuConst.ErrorNO.FAIL_POWER_ON_ERROR;
            }
        }
        // An earlier session is closed before the new one replaces it, but the field still holds
        // it if a later step returns early.
        if (null != session) {
            session.close();
        }
        // The channel is reset only when it isn't connected; if that fails, the device is powered
        // off and the channel disconnected.
        if (!channel.isConnected() && !resetChannel()) {
            config.powerOff();
            channel.disconnect();
            return OnuConst.ErrorNO.FAIL_CHANNEL_ERROR;
        }
        session = new PonSession(context, channel, config);
        // At most two passes run: 2 becomes 1 on the first and 0 on the second, and a third check
        // turns it to -1. So setting the type twice without a match ends with FAIL_INIT_TIMEOUT.
        int timeout = 2;
        while (timeout-- > 0) {
            OnuConst.ErrorNO result = session.getStatus();
            if (result != OnuConst.ErrorNO.SUCCESS) {
                return result;
            }
            onuApi = getApi();
            if (type == null) {
                return OnuConst.ErrorNO.SUCCESS;
            }
            // A failed query matches no type, so setPonType is then attempted.
            if (type == queryPonType()) {
                resetState();
                if (appConfig && !restoreConfig(info)) {
                    LogUtil.error(TAG, "FAIL_RESTORE_CONFIG");
                    return OnuConst.ErrorNO.FAIL_RESTORE_CONFIG;
                }
                return OnuConst.ErrorNO.SUCCESS;
            }
            try {
                boolean eventResult = onuApi.setPonType(type);
                session.getErrorNo();
                if (!eventResult) {
                    return OnuConst.ErrorNO.FAIL_SET_PON_TYPE;
                }
            } catch (IOException | InterruptedException e) {
                LogUtil.exception(TAG, e);
                return OnuConst.ErrorNO.FAIL_SET_PON_TYPE;
            }
        }
        if (timeout < 0) {
            LogUtil.error(TAG, "FAIL_INIT_TIMEOUT");
            return OnuConst.ErrorNO.FAIL_INIT_TIMEOUT;
        }
        return OnuConst.ErrorNO.SUCCESS;
    }

    /**
     * 复位通道
     *
     * @return 复位是否成功
     */
    private boolean resetChannel() {
        boolean success = true;
        try {
            channel.disconnect();
            channel.openConnection();
            channel.connect();
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    /**
     * Records the reported type in DeviceState; on failure it returns null, which never equals the
     * non-null type init asks for.
     */
    private OnuConst.PonType queryPonType() {
        OnuConst.PonType result;
        try {
            result = onuApi.getPonType();
            DeviceState.getInstance().setPonType(result);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 将备份的原生程序拷贝为upgrade.bin
     */
    private void restoreFirmware(OnuConst.PonType ponType) {
        // Only GPON and EPON have a backup name key; any other type throws before any file is
        // touched.
        String key;
        switch (ponType) {
            case GPON:
                key = "gpon";
                break;
            case EPON:
                key = "epon";
                break;
            default:
                throw new IllegalArgumentException("竟然不知道启动谁，打二十棍:ponType-->" + ponType);
        }
        // Picks the backup whose name contains the key; if none is found the copy is skipped
        // silently.
        File src = FileUtil.findFile("/data2/onu_sys/" + "sys_back/", String.format(".*%s.*", key));
        File dest = new File("/data2/onu_sys/" + "upgrade.bin");
        if (src != null) {
            try {
                copyFile(src, dest);

            } catch (IOException e) {
                LogUtil.error("mine", "复制系统文件失败:src-->" + src.toString() + "\ndest-->" + dest);
            }
        }
    }

    /**
     * Returns true whether applyAreaCode succeeds or throws.
     */
    private boolean restoreConfig(AreaCodeInfo info) {
        try {
            onuApi.applyAreaCode(info);
        } catch (Exception e) {
        }
        return true;
    }


    private void clearState() {
        // 完成所用状态恢复原位
    }

    private void resetState() {
        // 重置工作
    }

    /**
     * Unlike release, this keeps the session reference.
     */
    @Override
    public void stop() {
        if (session != null) {
            session.close();
        }
    }

    @Override
    public OnuDevice2 getApi() {
        if (null == session) {
            throw new IllegalStateException("Session is not created,PLS init first.");
        }
        return session.getSession().getDevice();
    }

}
