/*
 * Static entry points that read card and PPPoE settings from NetworkConfigManager and hand the
 * slow configuration work to short-lived named threads. The reads return at once. setStaticIp,
 * startDhcp and startPppoeDial return before their work ends and report through the optional
 * notifier from the worker thread, so the callback runs off the caller's thread. setStaticIp and
 * startDhcp first call ensureCardReady; startDhcp does so on the caller's thread so a card failure
 * can come back as false.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;

/**
 * Handset Ethernet and PPPoE settings behind StNetMnger. Results of the long steps go to the
 * notifier: 162 PPPoE dial, 163 DHCP, 164 static IP; arg1 is 0 on success, else the error.
 */
public final class NetConfigHelper {
    private NetConfigHelper() {
    }

    /**
     * Fills info with the card's address, netmask, gateway and DNS; false when the card has no
     * address.
     */
    public static boolean readNcardProp(StNetCfgInfo info) {
        // An empty or null address returns before any field of info is set, so on false info keeps
        // its old values.
        final String ip = NetworkConfigManager.eth.getIpAddress();
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        info.setIP(ip);
        info.setNetmask(NetworkConfigManager.eth.getSubnetMask());
        info.setGateway(NetworkConfigManager.eth.getGateway());
        info.setDNS1(NetworkConfigManager.getDefaultDns1());
        info.setDNS2(NetworkConfigManager.getDefaultDns2());
        return true;
    }

    public static String getNetcardMac() {
        return NetworkConfigManager.eth.getMacAddress();
    }

    public static StNetCfgInfo getPppoeProp() {
        final NetworkConfigManager.PppInfo ppp = NetworkConfigManager.ppp;
        // DNS2 is read from SystemProps, while the other four values come from the PppInfo.
        return new StNetCfgInfo(ppp.getIp(), ppp.getNetmask(), ppp.getGateway(), ppp.getDns(), SystemProps.net.ppp0.getDns2());
    }

    public static void setStaticIp(final StNetCfgInfo info, final IHandlerLikeNotify notify) {
        new Thread("setStaticIp") {
            @Override
            public void run() {
                NetworkConfigManager.SetResult result;
                try {
                    // A card that cannot be made ready leaves result null, which is reported as -1
                    // with a null object.
                    NetworkConfigManager.ensureCardReady();
                    result = NetworkConfigManager.setStaticIp("eth0", info.getIP(), info.getNetmask(), info.getGateway(), info.getDNS1());
                } catch (NetCardException e) {
                    result = null;
                }
                if (notify != null) {
                    notify.onNotify(164, result == NetworkConfigManager.SetResult.Success ? 0 : -1, 0, result);
                }
            }
        }.start();
    }

    /**
     * Starts DHCP on the card; false when the card cannot be made ready.
     */
    public static boolean startDhcp(final IHandlerLikeNotify notify) {
        try {
            // Runs before the thread starts, so a card failure returns false and no 163
            // notification is sent.
            NetworkConfigManager.ensureCardReady();
        } catch (NetCardException e) {
            return false;
        }
        new Thread("startDhcp") {
            @Override
            public void run() {
                DeviceController.getInstance().resetState();
                if (notify != null) {
                    // Reports 0 as soon as resetState returns; its outcome does not change the
                    // notification.
                    notify.onNotify(163, 0, 0, null);
                }
            }
        }.start();
        return true;
    }

    public static void startPppoeDial(final String userName, final String password, final IHandlerLikeNotify notify) {
        new Thread("startPppoeDial") {
            @Override
            public void run() {
                // Whatever code matchVersion returns is passed on unchanged as arg1.
                final int code = DeviceController.getInstance().matchVersion(userName, password);
                if (notify != null) {
                    notify.onNotify(162, code, 0, null);
                }
            }
        }.start();
    }

    public static boolean stopPppoeDial() {
        // The result is true whatever syncState does.
        DeviceController.getInstance().syncState();
        return true;
    }
}
