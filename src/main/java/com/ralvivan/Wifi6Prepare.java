/*
 * create picks the manager by process: WifiBox2Pda takes the WifiBoxPdaManager instance, and
 * WifiBox2Cherry gets none. The power methods use only DeviceController. initWifiBox, setCallBack,
 * destroyWifiBox, scanAp and connectAp all go through manager, so they need an instance made for
 * WifiBox2Pda.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.Wifi6BoxOperApi;

import java.io.IOException;

/**
 * wifi6转接盒的一个流程：WifiBox2Pda 经 WifiBoxPdaManager（TCP 服务）初始化、扫描、连接、关闭；
 * WifiBox2Cherry 给转接盒上电、断电（同测速模块的电源，DeviceController）。
 */
public class Wifi6Prepare {
    public static final String TAG = "Wifi6Prepare";
    public SuperModuleConst.ProcessEnum process;
    public WifiBoxPdaManager manager;

    public Wifi6Prepare(SuperModuleConst.ProcessEnum process, WifiBoxPdaManager manager) {
        this.process = process;
        this.manager = manager;
    }

    /**
     * WifiBox2Pda needs the TCP server; IOException when it cannot be started (port in use).
     */
    public static Wifi6Prepare create(SuperModuleConst.ProcessEnum process) throws IOException {
        switch (process) {
            case WifiBox2Pda:
                WifiBoxPdaManager manager = WifiBoxPdaManager.getInstance();
                // A null instance is taken to mean the server failed to start, and it becomes the
                // IOException naming the port.
                if (manager == null) {
                    throw new IOException("TCP服务起失败，端口" + WifiBoxPdaManager.port);
                }
                return new Wifi6Prepare(process, manager);
            case WifiBox2Cherry:
                return new Wifi6Prepare(process, null);
            default:
                // Any other process is also refused with an IOException, never with a null result.
                throw new IOException("不支持的流程：" + process);
        }
    }

    public boolean openWifi6Box() {
        DeviceController controller = DeviceController.getInstance();
        // Without a DeviceController instance nothing is powered, and the call answers false.
        if (controller == null) {
            return false;
        }
        Log.v(TAG, "给wifi6转接盒加电");
        // Powering on calls unlock and then disable; powering off in stopWifi6Box calls connect
        // alone.
        controller.unlock();
        controller.disable();
        return true;
    }

    public boolean stopWifi6Box() {
        DeviceController controller = DeviceController.getInstance();
        if (controller == null) {
            return false;
        }
        Log.v(TAG, "给wifi6转接盒断电");
        controller.connect();
        return true;
    }

    public boolean initWifiBox(Wifi6BoxOperApi.WifiBoxUiCallback callback) {
        // manager is null for WifiBox2Cherry, so this and the other delegating methods need a
        // WifiBox2Pda instance.
        return manager.open(callback);
    }

    public void setCallBack(Wifi6BoxOperApi.WifiBoxUiCallback callback) {
        manager.setCallback(callback);
    }

    /**
     * close waits for the network setup and reports destroyWifiBoxReport(134), so it runs on its
     * own thread.
     */
    public void destroyWifiBox(final int mode, final Wifi6BoxOperApi.WifiBoxUiCallback callback) {
        // Copying the field into a final local makes the thread close the manager held at call
        // time, even if the field changes later.
        final WifiBoxPdaManager closing = manager;
        new Thread() {
            @Override
            public void run() {
                try {
                    closing.close(mode, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void scanAp(Wifi6BoxOperApi.WifiBoxUiCallback callback) {
        manager.scanAps(callback);
    }

    public boolean connectAp(Wifi6BoxOperApi.ApBean ap, Wifi6BoxOperApi.WifiBoxUiCallback callback) {
        try {
            // The ApBean's six values are copied into an ApConfig in this order; any exception
            // while building or sending it is printed and answered with false.
            return manager.configureAp(new ApConfig(ap.getApEssid(), ap.getApPassword(), ap.getApSecurityPolicy(),
                    ap.getApFrequency(), ap.getApMac(), ap.getApChannel()), callback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
