package com.ralvivan.support.openapi;

import com.ralvivan.DeviceInfoApi;
import com.ralvivan.FunctionRegisterManager;
import com.ralvivan.HeartBeatHelper;
import com.ralvivan.SenterAuthManager;

import java.io.IOException;

/**
 * 功能注册API<p>
 * 请在子线程中使用该API进行耗时的操作,强不保证线程安全性
 */
public class FunctionRegisterApi {
    public static DeviceInfoApi mFunctionRegister;

    /**
     * (耗时)与设备交换获取授权信息 <br>
     * <p/>
     * 强不保证线程安全性
     *
     * @return 返回授权信息的 Code码
     * @throws java.io.IOException
     * @throws InterruptedException
     */
    public static int askFrontDeskFuction() throws IOException, InterruptedException {
        // Every query builds a new FunctionRegisterManager and stores it in the shared static
        // field. Concurrent callers overwrite the same reference.
        mFunctionRegister = new FunctionRegisterManager();
        return mFunctionRegister.getCount();
    }

    /**
     * 查询是否拥有对应功能的授权,<br>
     * (耗时)与设备交换获取授权信息即 <br>
     * <p/>
     * 强不保证线程安全性
     *
     * @param sTFuncID 功能 ID,见 STModuleType
     * @return true表示拥有该功能的授权
     * @throws java.io.IOException
     * @throws InterruptedException
     */
    public static boolean switchQingHeFunction(int sTFuncID) throws IOException, InterruptedException {
        mFunctionRegister = new FunctionRegisterManager();
        return mFunctionRegister.isEnabled(sTFuncID);

    }

    /**
     * 验证模块是否存在,没有异常抛出,返回值表示是否查找到
     * 对非法参数反馈不确定值 <br>
     * <p/>
     * 强不保证线程安全性
     *
     * @param moduleType 需要检查的模块类型
     * @return result 返回0:表示查找到对应的模块  返回-1:表示没找到对应的模块
     * @throws java.io.IOException
     * @throws InterruptedException
     */
    public static int checkCurrentFunctionIsUsable(IStModuleManager.STModuleType moduleType) throws IOException, InterruptedException {
        mFunctionRegister = new FunctionRegisterManager();
        // Returns an int status rather than a boolean. Per the doc above, 0 means found and -1
        // means not found.
        return mFunctionRegister.getModuleStatus(moduleType);
    }

    /**
     * 请求注册信息<br>
     * 该方法耗时<br>
     * <p/>
     * 强不保证线程安全性
     *
     * @return 注册序列号
     * @throws java.io.IOException
     * @throws InterruptedException
     */
    public static long getRegisterNo() throws IOException, InterruptedException {

        mFunctionRegister = new FunctionRegisterManager();
        return mFunctionRegister.getTimestamp();

    }

    /**
     * 该方法可以起动或禁用HeartBeat功能。
     *
     * @param toKeepHeartBeat 起动或禁用HeartBeat功能, true 起动 false 禁用
     */
    public static void heartBeat(boolean toKeepHeartBeat) {
        // Does not touch mFunctionRegister and does no device exchange of its own.
        HeartBeatHelper.setKeepHeartBeat(toKeepHeartBeat);
    }

    /**
     * 返回模块管理器实例
     *
     * @return {@link IStModuleManager}
     */
    public static IStModuleManager getInstance() {
        // Returns a new SenterAuthManager on every call; nothing is cached.
        return new SenterAuthManager();
    }

    /**
     * 请将在保证CLIP机制是开启的前提下使用此方法 <br>
     * <p/>
     * 强不保证线程安全性
     */
    public static ClipPropertyBean getClipPower() {
        mFunctionRegister = new FunctionRegisterManager();
        return mFunctionRegister.getClipProperty();
    }

    /**
     * A newly constructed bean starts with version 10 and clipPower 0x1ae.
     */
    public static class ClipPropertyBean {
        public int version = 10;
        public int clipPower = 0x1ae;

    }

    public static interface IStModuleManager {

        void reloadConfig() throws IOException, InterruptedException;

        /**
         * 验证模块是否存在,没有异常抛出,返回值表示是否查找到
         *
         * @param moduleType 需要检查的模块类型
         * @return result true 找到对应的模块 false 没找到对应的模块
         */
        boolean isHaveModule(STModuleType moduleType);

        /**
         * 获取功能类型
         */
        long getFunctionsCode();

        /**
         * 功能授权Modules文件中支持读取的功能
         */
        public enum STModuleType {
            A, B, D, E, G, G1577, H, F, O, Zero, Voip, OSimulation, T, W, X, Q, S, N, P

        }
    }

}
