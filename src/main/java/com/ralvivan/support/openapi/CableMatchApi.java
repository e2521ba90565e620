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
        // Both methods build a fresh CableMatchHelperImpl and store it in the public field. As a
        // result, closPair runs through a different instance from startPair.
        mtchCableOpenApiHelper = new CableMatchHelperImpl();
        return mtchCableOpenApiHelper.startPair();

    }

    /**
     * 关闭网线匹配模块(无Try catch,请劲量在子线程中安全调用这些方法)
     *
     * @throws InterruptedException
     */
    public static boolean closPair() throws InterruptedException {
        mtchCableOpenApiHelper = new CableMatchHelperImpl();
        return mtchCableOpenApiHelper.closePair();
    }


}
