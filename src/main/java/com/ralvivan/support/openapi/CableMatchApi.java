package com.ralvivan.support.openapi;

import com.ralvivan.CableMatchHelper;
import com.ralvivan.CableMatchHelperImpl;

/**
 * 该对象支持STMC的网线匹配模块的控制 <br>
 * 实例必须先调用{@link #startPair()}配置硬件,再调用其它方法,空闲后调用方法{@link #closPair()}关闭配置硬件<br>
 * instance by: call {@link #startPair()} at first<br>
 * exit: call {@link #closPair()} at last<br>
 * <p/>
 */
public class CableMatchApi {
    public static CableMatchHelper mtchCableOpenApiHelper;

    /**
     * 打开网线匹配模块(无Try catch, 请劲量在子线程中安全调用这些方法)<br>
     * 请在handler之前调用此方法,否则您将无法控制电源板上的网线匹配服务
     *
     * @throws InterruptedException
     */
    public static boolean startPair() throws InterruptedException {
        // startPair builds the helper; closPair reuses it.
        mtchCableOpenApiHelper = new CableMatchHelperImpl();
        return mtchCableOpenApiHelper.startPair();

    }

    /**
     * 关闭网线匹配模块(无Try catch,请劲量在子线程中安全调用这些方法)
     *
     * @throws InterruptedException
     */
    public static boolean closPair() throws InterruptedException {
        if (mtchCableOpenApiHelper == null) {
            mtchCableOpenApiHelper = new CableMatchHelperImpl();
        }
        return mtchCableOpenApiHelper.closePair();
    }


}
