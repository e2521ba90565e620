/*
 * Static facade over BluetoothChannel. It can enable the adapter, connect by address with states
 * reported through BTStateCallback, or wrap an existing BluetoothSocket with a SocketStateSpy that
 * reports stream errors. disconnectBlueTooth and destroyBtSocketStream both call closeChannel, so
 * either one ends the open channel. The nested abstract classes are the callbacks that callers
 * subclass.
 */
package com.ralvivan.support.openapi;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.BluetoothChannel;

/**
 * 实现了关于蓝牙的相关操作功能,可以通过它建立到外部设备的通道并使用其功能。
 */

public class BlueToothOperApi {
    /**
     * 蓝牙连接监测回调类用于返回给调用者当前蓝牙连接状态
     */
    public static abstract class BTStateCallback {
        /**
         * 蓝牙未连接
         */
        public abstract void onBlueToothDisconnected();

        /**
         * 蓝牙连接中
         */
        public abstract void onBlueToothConnecting();

        /**
         * 蓝牙连接上
         */
        public abstract void onBlueToothConnected();
    }

    /**
     * SocketStream的异常可能由于远程设备断电,距离不够等的问题
     */
    public static abstract class SocketStateSpy {
        /**
         * Socket异常
         */
        public abstract void onSoketException();
    }

    /**
     * 打开本机的蓝牙装置,前提是本机上必须存在蓝牙装置
     *
     * @param pageContext 页面指针,用于激活蓝牙Intent
     * @return 开启动作是否成功通知
     * @throws Exception
     */
    public static boolean turnOnBluetooth(Activity pageContext) throws Exception {
        return BluetoothChannel.requestEnable(pageContext);
    }

    /**
     * 连接指定的设备
     *
     * @param remoteBlueToothAddre 连接的目标地址
     * @param stateCallback        回调用的对象
     */
    public static void connectBlueTooth(String remoteBlueToothAddre, final BTStateCallback stateCallback) {
        // Passes the address and callback to BluetoothChannel.connectAsync; connection states
        // reach the caller only through the callback's three methods.
        BluetoothChannel.connectAsync(remoteBlueToothAddre, stateCallback);
    }

    /**
     * 断开指定的设备
     *
     * @param remoteBlueToothAddre 断开的目标地址
     */
    public static void disconnectBlueTooth(String remoteBlueToothAddre) {
        // The address argument is not passed on. closeChannel takes no argument, so this closes
        // the current channel whatever address is given.
        BluetoothChannel.closeChannel();
    }

    /**
     * 关闭已经连接的蓝牙模块
     */
    public static void turnOffBluetooth() {
        BluetoothChannel.disableBluetooth();
    }

    /**
     * 以socket为对象请配套类进行充分的异常处理
     *
     * @param blueToothSocket 远程蓝牙设备生成的Socket对象
     * @param socketStateSpy  异常监测
     * @return 是否设置成功 true : 设定成功<br>
     * false: 设定失败
     */
    public static boolean createBtSocketChannel(BluetoothSocket blueToothSocket, final SocketStateSpy socketStateSpy) {
        // The result comes straight from connectWithSocket.
        return BluetoothChannel.connectWithSocket(blueToothSocket, socketStateSpy);
    }

    /**
     * 销毁socket会话资源
     */
    public static void destroyBtSocketStream() {
        BluetoothChannel.closeChannel();
    }

}
