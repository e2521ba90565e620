/*
 * Static entry point to the barcode scanner. init builds a BarCodeScanManager around the caller's
 * callback and stores it in the shared field, and every other method forwards to that helper.
 * Before init, the calls do nothing and return false, "" or nothing, so init must come first. Scan
 * results arrive either through the callback after triggerBarCode or as the return value of the
 * blocking synTriggerBarCode.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.BarCodeScanManager;
import com.ralvivan.TestControl;

/**
 * 条码扫描相关API
 */
public class BarCodeScanApi {

    /**
     * Declared as TestControl but assigned a BarCodeScanManager by init. Each init replaces it.
     */
    public static TestControl barCodeScanOpenApiHelper;


    public final static int Report_Sort_Bar_TimeOut = 0xe1;


    /**
     * 此抽象类必须在{@link BarCodeScanApi#init(BarCodeScanApi.BarCodeVarlueCallback)}之前实现
     */
    public static abstract class BarCodeVarlueCallback {
        /**
         * 条码电池状态
         *
         * @param state {@code 1=}可用状态,<br>
         *              {@code 0=}禁止状态,<br>
         *              {@code -1通信错误}
         */
        public abstract void onRevBarCodePowerState(int state, boolean value);

        /**
         * 收到条码值
         *
         * @param barCodeStr 条码值
         */
        public abstract void onRevBarCodeValue(String barCodeStr);
    }

    /**
     * 初始化API
     *
     * @param barCodeVarlueCallback {@link BarCodeVarlueCallback}的实现类
     */
    public static void init(BarCodeVarlueCallback barCodeVarlueCallback) {
        // Every call creates a new manager; nothing here stops or releases the previous one.
        barCodeScanOpenApiHelper = new BarCodeScanManager(barCodeVarlueCallback);
    }

    /**
     * 打开条码电池
     */
    public static boolean startBarCode() throws InterruptedException {
        if (barCodeScanOpenApiHelper != null) {
            return barCodeScanOpenApiHelper.powerOn();

        }
        // Also returns false when init was never called, which looks the same as a failed
        // power-on.
        return false;
    }

    /**
     * 此接口为测试接口,不建议使用
     */
    public static boolean startBarCodeInterior() throws InterruptedException {
        if (barCodeScanOpenApiHelper != null) {
            return barCodeScanOpenApiHelper.powerOnCheck();

        }
        return false;
    }

    /**
     * 关闭条码电池
     */
    public static boolean closeBarCode() throws InterruptedException {
        if (barCodeScanOpenApiHelper != null) {
            return barCodeScanOpenApiHelper.powerOff();

        }
        return false;
    }

    /**
     * 触发扫描 <br>
     * 方法立即返回,扫描失败或超时则不返回值<br>
     * 扫描成功则需要设置扫描管理器回调({@link BarCodeScanApi#init(BarCodeScanApi.BarCodeVarlueCallback)})读取
     *
     * @see #synTriggerBarCode()
     */
    public static void triggerBarCode() {
        if (barCodeScanOpenApiHelper != null) {
            barCodeScanOpenApiHelper.triggerScan();

        }
    }

    /**
     * 触发扫描<br>
     * 方法为同步执行(阻塞模式)<br>
     * 条码获取到后返回条码值 <br>
     * 请在异步线程中使用该API
     *
     * @see #triggerBarCode()
     */
    public static String synTriggerBarCode() throws InterruptedException {
        if (barCodeScanOpenApiHelper != null) {
            return barCodeScanOpenApiHelper.readBarCode();
        }
        // Returns an empty string, not null, when init has not been called.
        return "";
    }


}
