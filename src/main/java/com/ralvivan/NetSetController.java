package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * Module network configuration. Methods that declare InterruptedException may block the caller;
 * the others report through NetResultInfoUiCallback.
 */
public interface NetSetController extends Api {

    /**
     *  获取模块当前网络配置内容
     */
    boolean queryNetConfig() throws InterruptedException;

    /**
     * 设置当前网络配置
     */
    boolean setNetConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetConfigInfo, SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultListener);

    /**
     * 查询当前网络配置状态
     */
    void queryNetConfigState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback);

    /**
     * 使能一次AP
     */
    void enableApOnce(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback);
    /**
     * 修改ap的地址
     */
    void changeApAddress(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback);


    /**
     * 通知模块形成PPPOE 握手
     */
    void startPppoeHandshake();

    /**
     * 查询模块网线插拔状态
     */
    boolean queryCableState() throws InterruptedException;
}
