/*
 * Static facade for the network card, PPPoE, Wi-Fi extras and LAN speed, forwarding to
 * DeviceController, NetworkConfigManager, NetConfigHelper, FileUtil and Android system properties.
 * Most controller-based methods re-fetch DeviceController.getInstance() into the shared static
 * field oper before using it, so no instance has to be built first. Getters that read
 * configuration replace a failed read with empty strings. The traffic and account getters return
 * null when the controller returns a null array; otherwise they read index 0 and index 1 of that
 * array into small immutable holder classes.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.NetCardException;
import com.ralvivan.NetConfigHelper;
import com.ralvivan.NetworkConfigManager;
import com.ralvivan.ShellExecutor;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * NetCard power Manager
 *
 * <p>
 * util for getting power state of netCard ;
 */
public final class StNetMnger {

    /**
     * Speed codes that setSpeed writes unchanged as decimal text, so SPEED_100_FULL_DUPLEX is
     * written as "3".
     */
    public static final int SPEED_1000_FULL_DUPLEX = 1;
    public static final int SPEED_1000_HALF_DUPLEX = 2;
    public static final int SPEED_100_FULL_DUPLEX = 3;
    public static final int SPEED_100_HALF_DUPLEX = 4;
    public static final int SPEED_10_FULL_DUPLEX = 5;
    public static final int SPEED_10_HALF_DUPLEX = 6;

    /**
     * 系统相关实例
     * */
    public static DeviceController oper;


    /**
     * Only refreshes the shared static controller and logs a warning when the platform is not
     * recognised; no per-instance state is created.
     */
    public StNetMnger() {
        oper = DeviceController.getInstance();
        if (null == oper) {
            Log.w("StNetManager", "setSpeed: 不能识别的平台");
        }
    }

    /**
     * 获取网卡/PPPoE的使能状态
     * */
    public static int getPPPoEState() {
        // Re-fetches the controller and returns its status code as the card/PPPoE enabled state.
        oper = DeviceController.getInstance();

        return oper.getStatusCode();
    }

    /**
     * Reports the controller's isSupported flag as the card state.
     */
    public static boolean getNCardState() {
        oper = DeviceController.getInstance();

        return oper.isSupported();
    }

    /**
     * 网口/PPOE 等待完成初始化并允许使用
     * */
    public static void enableNcard() {
        // A NetCardException is only printed, so the caller gets no signal that the card did not
        // become ready.
        try {
            NetworkConfigManager.ensureCardReady();
        } catch (NetCardException e) {
            e.printStackTrace();
        }
    }

    public static void disableNcard() {
        NetworkConfigManager.waitForReady();
    }

    /**
     * 获取网卡配置，获取失败时各项为空字符串
     * */
    public static StNetCfgInfo getNCardProp() {
        StNetCfgInfo info = new StNetCfgInfo();
        // When readNcardProp reports failure, all five fields are overwritten with "", so callers
        // never see a mix of read and unread values.
        if (!NetConfigHelper.readNcardProp(info)) {
            info.setIP("");
            info.setNetmask("");
            info.setGateway("");
            info.setDNS1("");
            info.setDNS2("");
        }
        return info;
    }

    public static String getNetcardMAC() {
        String mac = NetConfigHelper.getNetcardMac();
        // A null MAC from the helper becomes "", so callers never receive null here.
        return mac == null ? "" : mac;
    }

    public static StNetCfgInfo getPPPoEProp() {
        return NetConfigHelper.getPppoeProp();
    }

    /**
     * The static IP, DHCP and PPPoE dial methods hand the notify callback straight to
     * NetConfigHelper, which decides how progress is reported.
     */
    public static void setStaticIP(StNetCfgInfo info, IHandlerLikeNotify notify) {
        NetConfigHelper.setStaticIp(info, notify);
    }

    public static boolean startDHCP(IHandlerLikeNotify notify) {
        return NetConfigHelper.startDhcp(notify);
    }

    public static void startPPPoEDial(String userName, String password, IHandlerLikeNotify notify) {
        NetConfigHelper.startPppoeDial(userName, password, notify);
    }

    public static boolean stopPPPoEDial() {
        return NetConfigHelper.stopPppoeDial();
    }

    public static boolean isMimoPowered(Context context) {
        // Counts as powered only when the file content equals exactly "1"; any other content
        // counts as off.
        return "1".equals(FileUtil.readFile("/sys/senter_ctrl/wifi_pwr_en"));
    }

    public static boolean isMimoWlan(Context context) {
        // Reads the persistent property; when it is unset, the default false is returned.
        return SystemProperties.getBoolean("persist.wifi.extra", false);
    }

    public static boolean isNxpWifi6On() {
        boolean on = false;
        // The power file is checked only when ro.st.wifi6 equals "1"; an absent property reads as
        // "-1" and yields false.
        if ("1".equals(SystemProperties.get("ro.st.wifi6", "-1"))) {
            // Runs cat through the shell, and only a first output line equal to "1" counts as on.
            List list = ShellExecutor.execute("cat /sys/senter_ctrl/1012a_pow_en");
            if (!list.isEmpty()) {
                Log.i("wifi6", "isNxpWifi6On: " + (String) list.get(0));
                if (!list.isEmpty() && "1".equals(list.get(0))) {
                    on = true;
                }
            }
        }
        return on;
    }

    public static void sendWifiExtraBroadcast(Context context) {
        Intent intent = new Intent("android.wifi.extra.changed");
        // The foreground flag lets receivers of the change broadcast run at foreground priority.
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent);
    }

    /**
     * 仅 ST327V5/ST327V6 支持切换
     * */
    public static void setMimoWlan(Context context, boolean enable) {
        oper = DeviceController.getInstance();
        // Only the two models named in the switch act; every other model, or a null model, leaves
        // the setting untouched.
        final DeviceController.DeviceModel model = oper.getModel();
        if (model != null) {
            switch (model) {
                case ST327V5:
                case ST327V6:
                    // The property is written and the broadcast sent only when the requested state
                    // differs, so repeating the same value sends nothing.
                    if (enable != isMimoWlan(context)) {
                        SystemProperties.set("persist.wifi.extra", String.valueOf(enable));
                        sendWifiExtraBroadcast(context);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void setSpeed(@LanSpeed int speed) {
        oper = DeviceController.getInstance();
        if (null == oper) {
            Log.w("StNetManager", "setSpeed: 不能识别的平台");
            return;
        }
        // The controller's file serves as the speed control node, and the speed is written there
        // only if the file exists; the int is not range-checked before writing.
        File file = oper.getLogFile();
        if (file.exists()) {
            FileUtil.writeFile(String.valueOf(speed), file.getAbsolutePath());
        } else {
            Log.w("StNetManager",
                    "setSpeed: 当前系统<" + oper.getModel().name() + ">不支持配置");
        }
    }


    /**
     * net流量信息
     * */
    @Deprecated
    public static final class PPPoETraffic {
        /**
         * Received and transmitted byte counts, fixed at construction.
         */
        public final long rx, tx;


        private PPPoETraffic(@IntRange(from = 0) long rxByByte,
                             @IntRange(from = 0) long txByByte) {
            this.rx = rxByByte;
            this.tx = txByByte;
        }

        public @IntRange(from = 0)
        long getRxByByte() {
            return rx;
        }

        public @IntRange(from = 0)
        long getTxByByte() {
            return tx;
        }
    }


    @Deprecated
    public static @Nullable
    PPPoETraffic getPPPoECurrentTraffic() {
        oper = DeviceController.getInstance();
        // Index 0 of the controller array is rx and index 1 is tx.
        final long[] traffics = oper.getPppoeTraffic();
        if (null == traffics)
            return null;
        return new PPPoETraffic(traffics[0], traffics[1]);
    }


    /**
     * get the network flow information of specified node
     *
     * @param networkNode netType of network-node (eth/ppp)
     * @return null:means operation net-traffic-info not be supported
     */
    public static @Nullable
    NetworkNodeTraffic getNetworkNodeCurrentTraffic(@NonNull NetworkNode networkNode) {
        oper = DeviceController.getInstance();
        // Same layout as the PPPoE traffic array, but for the chosen node: index 0 is rx, index 1
        // is tx.
        final long traffics[] = oper.getPppoeTrafficByNode(networkNode);
        if (null == traffics)
            return null;
        else
            return new NetworkNodeTraffic(traffics[0], traffics[1]);
    }

    public static @Nullable
    PPPoEAccount getPPPoELatestAccount() {
        oper = DeviceController.getInstance();
        // Index 0 is the user name and index 1 the password of the last PPPoE login.
        final String[] account = oper.getEntries();
        if (null == account)
            return null;
        return new PPPoEAccount(account[0], account[1]);
    }

    /**
     * Constant names match the interface names eth0 and ppp0 that are passed to the controller.
     */
    public enum NetworkNode {
        eth0, ppp0
    }


    /**
     * net流量信息
     */
    public static final class NetworkNodeTraffic {
        public final long rx, tx;

        private NetworkNodeTraffic(@IntRange(from = 0) long rxByByte,
                                   @IntRange(from = 0) long txByByte) {
            this.rx = rxByByte;
            this.tx = txByByte;
        }

        public @IntRange(from = 0)
        long getRxByByte() {
            return rx;
        }

        public @IntRange(from = 0)
        long getTxByByte() {
            return tx;
        }

        @Override
        public String toString() {
            return "NetworkNodeTraffic{" +
                    "rx=" + rx +
                    ", tx=" + tx +
                    '}';
        }
    }


    /**
     * 上次登入的账号
     * */
    public static final class PPPoEAccount {
        public final String userName, password;

        private PPPoEAccount(@NonNull String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getPassWord() {
            return password;
        }

        public String getUserName() {
            return userName;
        }

    }

    /**
     * Source-only marker with no IntDef list, so tools do not limit which ints setSpeed accepts.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LanSpeed {
    }
}
