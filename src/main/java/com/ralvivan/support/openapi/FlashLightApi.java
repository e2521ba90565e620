/*
 * Fill-light switch. startFlashLight and closFlashLight each build a new FlashLightHelperImpl,
 * store it in the shared static field, and return its turnOn or turnOff result.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.FlashLightHelperImpl;
import com.ralvivan.StateQuery;

/**
 * 该Api支持补光灯的控制 <br>
 * <p/>
 * 必须先调用startFlashLight配置硬件,再调用其它方法,空闲后调用方法closFlashLight关闭配置硬件
 */
public class FlashLightApi {
    public static StateQuery mFlashLightOpenApiHelper;

    /**
     * 打开补光灯
     *
     * @throws InterruptedException
     */
    public static boolean startFlashLight() throws InterruptedException {
        mFlashLightOpenApiHelper = new FlashLightHelperImpl();
        return mFlashLightOpenApiHelper.turnOn();

    }

    /**
     * 关闭补光灯模块
     *
     * @throws InterruptedException
     */
    public static boolean closFlashLight() throws InterruptedException {
        // Builds a fresh helper instead of reusing the one from startFlashLight, so turning the
        // light off does not depend on an earlier start call.
        mFlashLightOpenApiHelper = new FlashLightHelperImpl();
        return mFlashLightOpenApiHelper.turnOff();
    }


}
