/*
 * Drives an optical power meter over a serial port. start2 opens the port, starts a parser thread
 * and a reader thread, and then runs enablePower(true). readLoop copies each chunk it reads into
 * ponDriver.dataQueue. ponDriver.startParsing is handed dataCallback, whose onResult branches on
 * the measuring flag set by reset and the calibrating flag set by startCalibration. stop releases
 * the driver and the port, clears the static instance and powers the device off.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.NewPonOpenApi;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PonPresenter {
    public static String TAG = "PonPresenter";
    public static PonTypes ponDriver;
    public static PonPresenter instance;
    public NewPonOpenApi.NewPonUiCallBack uiCallback;// 活动层接口
    public FileDescriptor serialFd = null;
    public FileOutputStream serialOutput = null;
    public float power = 0;//校准功率
    public NewPonOpenApi.PonWavelength wavelength = NewPonOpenApi.PonWavelength.Wave1310;
    public boolean wave1550Done = false;
    public boolean wave1270Done = false;
    public boolean wave1310Done = false;
    public boolean wave1490Done = false;
    public boolean wave1577Done = false;
    public boolean calibrating = false;// 是否正在校准
    public boolean measuring = false;// 是否正在测量
    public volatile boolean reading = true;// 是否启用读串口数据线程

    public PonPresenter() {
        // ponDriver is static, so each new PonPresenter replaces the driver that all callers reach
        // through getPonDriver.
        ponDriver = new PonTypes();
    }

    public static PonTypes getPonDriver() {
        return ponDriver;
    }

    /**
     * 打开串口并且执行启动读串口数据的线程
     *
     * @return true if successfully
     */
    private boolean openSerial() {
        DeviceController controller = DeviceController.getInstance();
        String serial = controller.getSerial();
        int count = controller.getCapability();
        // A missing serial path or a zero capability fails before any descriptor is opened or any
        // thread is started.
        if (serial == null || count == 0) {
            return false;
        }
        try {
            // A descriptor left from an earlier call is passed to SerialPort.a and dropped before
            // a new one is obtained.
            if(serialFd != null){
                SerialPort.a(serialFd);
                serialFd = null;
            }
            serialFd = SerialPort.d(serial, count, 258);
            Log.d(TAG, "openSerial: serial<" + serial + " ---- " + count + ">opened");
            // Both threads start only after serialFd is assigned, because readLoop builds its
            // FileInputStream from it.
            new Thread() {
                public void run() {
                    ponDriver.startParsing(dataCallback);
                };
            }.start();
            new Thread() {
                public void run() {
                    readLoop();
                }
            }.start();
        } catch (Exception e) {
            Log.e(TAG, "openSerial: ", e);
            return false;
        }
        return true;
    }

    private boolean setPower(boolean enable) {
        DeviceController controller = DeviceController.getInstance();
        if(enable){
            controller.close();
        }else {
            controller.powerOff();
        }
        return true;
    }

    /**
     * Returns true whatever happens inside setPower.
     */
    private boolean enablePower(boolean enable) {
        setPower(enable);
        return true;
    }

    // 独立串口读线程
    private void readLoop() {
        // reading is raised here and cleared by release or at end of stream; it is checked only
        // after a read returns, so a blocked read keeps the loop alive until more data or end of
        // stream arrives.
        reading = true;
        FileInputStream in = new FileInputStream(serialFd);
        int n;
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                n = in.read(buffer);
                if (n <= 0) {
                    reading = false;
                    break;
                }
                // The buffer is reused on the next read, so each queued array is an exact-length
                // copy; a 5-byte read queues a 5-byte array.
                byte[] b = new byte[n];
                System.arraycopy(buffer, 0, b, 0, n);
                // put may block, and an interrupt during it ends the loop through the
                // InterruptedException handler.
                ponDriver.dataQueue.put(b);
                Log.v(TAG, "startReaderByte[n]-->" + toHexString(b));
                if (!reading)
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "startReaderByte: ", e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "startReaderByte: end");
    }

    //数据接口，普通光功率、校准光功率都走这里
    public PonUiCallback dataCallback = new PonUiCallback() {
        @Override
        public void onUiValue(NewPonOpenApi.PonUiValueBean value) {
            if (uiCallback != null && value != null)
                uiCallback.reportPonValue(value);
        }

        @Override
        public void onResult(PonConfig cl) {
            PonTypes driver = getPonDriver();
            driver.updateConfig(cl);
            // The dark-current pass calls calibrate with mode 0. The first success for each
            // wavelength sets its flag. Completion is checked only when a result arrives for a
            // wavelength whose flag is already set: once 1310, 1490 and 1550 are done, or 1310,
            // 1490, 1577 and 1270 are done, the next such result ends the pass.
            if (measuring && cl != null) {
                boolean b = driver.calibrate(0, power, cl);
                // One failure on any wavelength ends the whole pass and reports it.
                if (!b) {
                    measuring = false;
                    uiCallback.reportMessage("消暗电流失败","",b);
                } else {
                    if (cl.wavelength == NewPonOpenApi.PonWavelength.Wave1310 && !wave1310Done) {
                        wave1310Done = b;
                        Log.d(TAG, cl.wavelength + "消暗电流成功");
                    }else if (cl.wavelength == NewPonOpenApi.PonWavelength.Wave1490 && !wave1490Done) {
                        wave1490Done = b;
                        Log.d(TAG, cl.wavelength + "消暗电流成功");
                    } else if (cl.wavelength == NewPonOpenApi.PonWavelength.Wave1270 && !wave1270Done) {
                        wave1270Done = b;
                        Log.d(TAG, cl.wavelength + "消暗电流成功");
                    } else if (cl.wavelength == NewPonOpenApi.PonWavelength.Wave1550 && !wave1550Done) {
                        wave1550Done = b;
                        Log.d(TAG, cl.wavelength + "消暗电流成功");
                    } else if (cl.wavelength == NewPonOpenApi.PonWavelength.Wave1577 && !wave1577Done) {
                        wave1577Done = b;
                        Log.d(TAG, cl.wavelength + "消暗电流成功");
                    } else if (wave1310Done && wave1490Done && wave1550Done) {
                        measuring = false;
                        getPonDriver().finishCalibration();
                        uiCallback.reportMessage("消暗电流成功","",b);
                    } else if(wave1310Done && wave1490Done && wave1577Done && wave1270Done) {
                        measuring = false;
                        getPonDriver().finishCalibration();
                        uiCallback.reportMessage("消暗电流成功","",b);
                    }
                }
            } else {
                // Acts only on a result for the wavelength chosen in startCalibration and calls
                // calibrate with mode 1; success and failure both clear calibrating, so each
                // startCalibration call handles exactly one result.
                if (cl != null && calibrating && cl.wavelength == wavelength) {
                    boolean b = driver.calibrate(1, power, cl);
                    if (!b) {
                        calibrating = false;
                        uiCallback.reportMessage(cl.wavelength + "校准失败", "", b);
                    } else {
                        calibrating = false;
                        getPonDriver().finishCalibration();
                        uiCallback.reportMessage(cl.wavelength + "校准成功", "", b);
                    }
                }
            }
        }
    };

    /**
     * Formats each byte as two lowercase hex digits followed by a space; the bytes {-1, 10} become
     * "ff 0a ", since -1 & 0xff is 255.
     */
    public static String toHexString(byte[] byte0) {
        int arrayOfInt[] = new int[byte0.length];
        String s = "";
        for (int i = 0; i < byte0.length; i++) {
            arrayOfInt[i] = byte0[i];
            if (arrayOfInt[i] < 0)
                arrayOfInt[i] &= 0xff;

            if (arrayOfInt[i] < 16)
                s += "0" + Integer.toHexString(arrayOfInt[i]) + " ";
            else
                s += Integer.toHexString(arrayOfInt[i]) + " ";
        }
        return s;
    }

    private void release() {
        ponDriver.release();
        // Clearing reading lets the reader loop exit after its next read returns.
        reading = false;
        SerialPort.a(serialFd);
        serialFd = null;
    }

    public boolean isReady() {
        return ponDriver.isReady();
    }

    public void setLaser(boolean b) {
        ponDriver.setLaser(b);
    }

    public boolean start2(NewPonOpenApi.NewPonUiCallBack uiCallBack) {
        this.uiCallback = uiCallBack;
        boolean opened = openSerial();
        if (opened) {
            return enablePower(true);
        }
        return false;
    }

    /**
     * Clears the static instance before setPower(false), which calls DeviceController.powerOff.
     */
    public boolean stop() {
        release();
        instance = null;
        return setPower(false);
    }

    public boolean isConnected() {
        return ponDriver.isConnected();
    }

    /**
     * onResult uses these values only while measuring is false, because the measuring branch is
     * tried first.
     */
    public void startCalibration(NewPonOpenApi.PonWavelength wavelength, float power) {
        calibrating = true;
        this.power = power;
        this.wavelength = wavelength;
    }

    /**
     * Arms the dark-current pass: measuring is set, power becomes 0 and all five wavelength flags
     * are cleared.
     */
    public void reset() {
        measuring = true;
        power = 0;
        wave1550Done = false;
        wave1270Done = false;
        wave1310Done = false;
        wave1490Done = false;
        wave1577Done = false;
    }

}
