/*
 * Reports the SDK version and offers a coarse platform check. getVersion returns a new Version on
 * each call, but its numbers sit in public static mutable fields, so every Version instance reads
 * the same values. isPlatformCompatible treats a RuntimeException from
 * DeviceController.getInstance() as "not compatible". The barcode and UHF checks return that
 * result unchanged.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceController;

/**
 * 描述当前支持的API版本号({@code Ver}属性或{@code version}属性给出版本的语义形式)
 * <p>
 * 用于应用判断SKD当前版本号
 */
public final class ApiInfo {


    /**
     * 版本号
     */
    public static final class Version {

        /**
         * 主版本号.子版本号.修订版本号
         */
        public static int major = 1, minor = 6, revision = 8, patch = 0;

        /**
         * Private, so Version instances are created only through getVersion.
         */
        private Version() {
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getPatch() {
            return patch;
        }

        public int getReversion() {
            return revision;
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + patch + "." + revision;
        }
    }

    /**
     * 已被{@link #getVersion()}替代,用于兼容旧版本
     */
    @Deprecated
    public static final float Ver = (float) 2.7;

    /**
     * 用于兼容旧版本API
     * <p>
     * 已被{@link #getVersion()}替代,用于兼容旧版本
     */
    @Deprecated
    public static float getVer() {
        return Ver;
    }

    /**
     * 返回API版本号{@link ApiInfo.Version}
     * <p>
     * 版本号采用{@code major.minor.patch.revision}模式
     *
     * @return api版本号
     */
    public static Version getVersion() {
        return new ApiInfo.Version();
    }

    /**
     * 当前平台兼容时为{@code true}
     *
     * @return true 兼容
     */
    public static boolean isPlatformCompatible() {
        try {
            // The returned instance is thrown away; only whether the call throws a
            // RuntimeException decides the result.
            DeviceController.getInstance();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * 为{@code true}时可能拥有条码功能
     *
     * @see #isPlatformCompatible()
     */
    public static boolean mayBarcodeExits() {
        return isPlatformCompatible();

    }

    /**
     * 为{@code true}时可能拥有RFID功能,但未明确<br/>
     * 只能依{@link #isPlatformCompatible()}进行判断
     *
     * @see #isPlatformCompatible()
     */
    public static boolean mayUhfExits() {
        return isPlatformCompatible();
    }

}
