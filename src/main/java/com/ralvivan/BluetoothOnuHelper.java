/*
 * Drives an ONU test box over a Bluetooth or Wi-Fi BoxChannel, and each constructor wraps that
 * channel in a platform controller and an OnuInitializer. createChannel opens the link, init
 * queries the box and then runs the initializer, and destroyChannel closes the link. The
 * channelCreated flag, set in createChannel, decides whether destroyChannel disconnects. Before
 * the initializer runs, init writes a device-info request, waits up to deviceInfoTimeoutMillis for
 * the reply and parses it as JSON. It then stores selected fields in shared preferences and sends
 * the current time to the box.
 */
package com.ralvivan;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BluetoothOnuHelper extends ChannelHelper {
    public static final String TAG = "OnuHelperBt";
    public Context context;
    /** Whether the channel was already connected when createChannel was called. */
    public boolean channelCreated = false;
    /** How long the box may take to report its device info (60 s on the device). */
    public static long deviceInfoTimeoutMillis = 60000;
    /**
     * Holds either the BluetoothConnection or the WifiBoxConnection, and every connect, disconnect
     * and box request in this class goes through it.
     */
    public Channel channel;
    /**
     * Platform controller built over channel and also stored in the inherited controller field; it
     * answers isSupported, isRunning and the work-mode checks.
     */
    public PlatformControllerFactory.PlatformController boxSession;

    /**
     * args must hold at least one element, otherwise InvalidParameterException; only args[0] is
     * used, as the key passed to BluetoothConnection.getInstance.
     */
    public BluetoothOnuHelper(Context context, String... args) {
        super();
        Objects2.requireNonNull(args);
        if (args.length < 1) {
            throw new InvalidParameterException("必须要输入一个mac地址");
        }
        final String TAG = "OnuHelperBt";
        LogUtil.info(TAG, "构造113，mac-->" + args[0]);
        this.context = context;

        channel = BluetoothConnection.getInstance(args[0]);
        // The BoxBt controller takes the concrete BluetoothConnection, hence the cast of channel.
        boxSession = PlatformControllerFactory.create(ONUHelper.Platform.BoxBt, (BluetoothConnection) channel);
        controller = boxSession;
        initializer = new OnuInitializer(context, boxSession, channel);
    }

    /** The same box reached over Wi-Fi (platform BoxWifi). */
    public BluetoothOnuHelper(Context context, WifiBoxConnection connection) {
        this.context = context;
        channel = connection;
        boxSession = PlatformControllerFactory.create(ONUHelper.Platform.BoxWifi, connection);
        controller = boxSession;
        initializer = new OnuInitializer(context, boxSession, channel);
    }

    @Override
    public boolean isSupported() {
        return boxSession.isSupported();
    }

    public boolean isRunning() {
        return boxSession.isRunning();
    }

    @Override
    public boolean destroyChannel() {
        LogUtil.debug("mine", "destroyChannel");
        // Disconnects only when createChannel found the channel not yet connected, or was never
        // called, since channelCreated starts false; a connection that was already open is left as
        // it was, and the result is true either way.
        if (channelCreated == false) {
            channel.disconnect();
        }
        return true;

    }

    @Override
    public boolean isChannelCreated() {
        return channel.isConnected();
    }

    @Override
    public boolean createChannel() {
        LogUtil.debug("mine", "createChannel");
        // Remembers whether the link was already up, which destroyChannel reads later.
        channelCreated = channel.isConnected();
        if (channelCreated) {
            return true;
        } else {
            try {
                // openConnection runs before connect; an IOException from either is logged and
                // reported as false.
                channel.openConnection();
                channel.connect();
            } catch (IOException e) {
                LogUtil.errorWithCause("OnuHelperBt", "createChannel: ", e);
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean isWorkModeActive(ONUHelper.WorkMode workMode) {
        // simulate maps to the controller being active and test to it being connected; any other
        // mode counts as inactive.
        switch (workMode) {
            case simulate:
                return boxSession.isActive();
            case test:
                return boxSession.isConnected();
            default:
                return false;
        }
    }

    @Override
    public OnuConst.ErrorNO init(OnuConst.PonType prePonType,
                                 boolean restoreConfiguration) {
        final String TAG = "OnuHelperBt";
        LogUtil.debug(TAG, "OnuHelperPda init: restoreConfiguration-->" + restoreConfiguration);
        BoxCommand.DeviceInfo2 boxDeviceInfo = fetchBoxDeviceInfo(channel);
        // A null result, from no reply or a caught I/O error or interruption, stops init with
        // FAIL_BOX_BOOT_ERROR1 before the initializer runs.
        if (boxDeviceInfo == null) {
            return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR1;
        } else {
            // ponTypeSet records whether the caller supplied a previous PON type, and the device
            // info is passed on before the initializer is called with a null third argument.
            ponTypeSet = prePonType != null;
            notifyDeviceInfo(boxDeviceInfo);
            return initializer.init(prePonType, restoreConfiguration, null);
        }
    }

    private BoxCommand.DeviceInfo2 fetchBoxDeviceInfo(BoxChannel boxChannel) {
        final String TAG = "OnuHelperBt";
        LogUtil.debug(TAG, "获取Box的设备信息");
        byte[] command = BoxCommand.deviceInfo.buildPacket();
        try {
            boxChannel.write(command);
            // Waits at most deviceInfoTimeoutMillis; a null response is treated as no device info.
            byte[] response = boxChannel.readBlocking(deviceInfoTimeoutMillis);
            // The JSON text is the bytes from offset 8 up to four bytes before the end; a 40-byte
            // response gives bytes 8 to 35, which are 28 bytes decoded as UTF-8.
            BoxCommand.DeviceInfo2 deviceInfo = response == null ? null : JsonMapper.fromJson(new String(java.util.Arrays.copyOfRange(response, 8, response.length - 4), StandardCharsets.UTF_8), BoxCommand.DeviceInfo2.class);
            if (deviceInfo == null) {
                LogUtil.error(TAG, "60s内路由器程序未启动，获取AP账号失败");
                return deviceInfo;
            }
            LogUtil.debug(TAG, "boxDeviceInfo-->" + deviceInfo.toString());
            // Preferences are stored and the box clock is set only after a non-null reply.
            saveBoxParams(deviceInfo);
            calibrateBoxTime(channel);
            return deviceInfo;
        } catch (IOException e) {
            LogUtil.exception(TAG, e);
        } catch (InterruptedException e) {
            LogUtil.exception(TAG, e);
        }
        return null;
    }

    private void calibrateBoxTime(BoxChannel boxChannel) {
        final String TAG = "OnuHelperBt";
        Date curDate = new Date(System.currentTimeMillis());
        // Formats the local time as 14 digits, year down to second on a 24-hour clock, for the
        // BoxMessage time field.
        String str = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(curDate);
        BoxCommand.BoxMessage message = new BoxCommand.BoxMessage();
        message.setTime(str);
        String json = JsonMapper.toJson(message);
        byte[] command = BoxCommand.initDevice.buildPacket(json);
        try {
            // Only the write is checked and no reply is read, so the success log means the packet
            // was sent; a failed write is logged but does not fail init.
            boxChannel.write(command);
            LogUtil.debug(TAG, "Box校时成功");
        } catch (IOException e) {
            LogUtil.errorWithCause(TAG, "Box校时失败", e);
        }
    }

    private void saveBoxParams(BoxCommand.DeviceInfo2 boxDeviceInfo) {
        final String TAG = "OnuHelperBt";
        try {
            // Writes to the private preferences file ST327Seedtest; apply commits in the
            // background, and any exception is logged and ignored so init continues.
            SharedPreferences.Editor editor = context.getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE).edit();
            editor.putString("region", boxDeviceInfo.getRegionNo());
            // The firmware version is saved twice, here with a Ver prefix (1.2 becomes Ver1.2) and
            // below unchanged.
            editor.putString("speetSoftVer", "Ver" + boxDeviceInfo.getFirmwareSystemVersion());
            editor.putString("speedmoduleMac", boxDeviceInfo.getMac());
            editor.putString("moduleApSsid", boxDeviceInfo.getApSsid());
            editor.putString("firmwareMarker", boxDeviceInfo.getFirmwareMarker());
            editor.putString("firmwareSystemVersion", boxDeviceInfo.getFirmwareSystemVersion());
            editor.apply();
            LogUtil.debug(TAG, "保存Box参数成功");
        } catch (Exception e) {
            LogUtil.errorWithCause(TAG, "保存Box参数异常", e);
        }
    }


}
