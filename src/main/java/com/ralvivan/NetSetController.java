/*
 * Declares the module's network-setup operations: opening and closing its access point, applying a
 * network configuration, querying, scanning and describing the remote AP, and turning off 5G. The
 * query and scan methods report through a NetResultInfoUiCallback instead of returning a value.
 * openAp and closeAp return a boolean and can throw InterruptedException, so callers must be ready
 * to block.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

public interface NetSetController extends Api {

    /**
     * 打开模块AP
     */
    boolean openAp() throws InterruptedException;

    /**
     * 设置当前网络配置
     */
    boolean setNetworkConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetConfigInfo, SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultListener);

    /**
     * 查询远端AP连接状态
     */
    void queryRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback);

    /**
     * 扫描远端AP
     */
    void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback);
    /**
     * 查询已连接远端AP的详情
     */
    void queryRemoteApConnectDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback);


    /**
     * 关闭模块5G
     */
    void close5G();

    /**
     * 关闭模块AP
     */
    boolean closeAp() throws InterruptedException;
}
