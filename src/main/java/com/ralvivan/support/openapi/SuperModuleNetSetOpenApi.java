/*
 * Static entry points for setting up the module's network. Four factory methods build a static-IP,
 * DHCP, PPPoE or AP configuration, each typed as the empty BaseNetconfigurate. setNetWork passes
 * that configuration, with a callback, to WifiHelper.startConfigTest. Every other method forwards
 * to a single WifiHelper call and returns its result. Results that arrive later reach a
 * NetResultInfoUiCallback as an int state plus a JSON string.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.ApConfig;
import com.ralvivan.DhcpConfig;
import com.ralvivan.PppoeConfig;
import com.ralvivan.StaticIpConfig;
import com.ralvivan.WifiHelper;

/**
 * 模块设置类
 */
public class SuperModuleNetSetOpenApi {

	public static BaseNetconfigurate getParamToStaticIP(String ip, String subnet, String gateway, String dns) throws IllegalStateException{
		return new StaticIpConfig(ip, subnet, gateway, dns);
	}

	public static BaseNetconfigurate getParamToDHCP(){
		return new DhcpConfig();
	}

	public static BaseNetconfigurate getParamToPPPoe(String pppoeAccount, String pppoePassword) throws IllegalStateException {
		return new PppoeConfig(pppoeAccount, pppoePassword);
	}

	/**
	 * Parameter order differs from ApConfig's: password comes first here but is passed second,
	 * after apSsid.
	 */
	public static BaseNetconfigurate getParamToAp(String password, String apSsid, String apIpAddress, String WifiType, String TypePassWord, String NetAddress){
		return new ApConfig(apSsid, password, apIpAddress, WifiType, TypePassWord, NetAddress);
	}

	/**
	 * Empty common base; the four config classes returned above must extend it for these methods
	 * to compile.
	 */
	public abstract static class BaseNetconfigurate {
	}

	public static boolean openModuleAp() throws InterruptedException {
		return WifiHelper.checkStatus();
	}

	public static void closeModule5G() {
		WifiHelper.release();
	}

	public static boolean connectSuperModuleAp(Context context) {
		return WifiHelper.isConnectedToWifi(context);
	}

	public static boolean closeModuleAp() throws InterruptedException {
		return WifiHelper.isReady();
	}


	public static boolean distroySuperModuleAp(Context context) {
		return WifiHelper.isNotConnected(context);
	}

	public static String getModuleApSsid() {
		return WifiHelper.getSsid();
	}

	public abstract static class NetResultInfoUiCallback {

		public abstract void reportState(final int resultState, final String resultJsonMessage);

	}

	public static void getRemoteApConnectState(NetResultInfoUiCallback updateCallback) {
		WifiHelper.startNetTest(updateCallback);
	}

	public static void scanRemoteApInfo(NetResultInfoUiCallback updateCallback) {
		WifiHelper.stopNetTest(updateCallback);
	}

	public static boolean setNetWork(BaseNetconfigurate netConfig, NetResultInfoUiCallback updateCallback) {

		return WifiHelper.startConfigTest(netConfig, updateCallback);
	}

	public static boolean isConnectedAssignAp(Context context) {
		return WifiHelper.isWifiConnected(context);
	}

	/**
	 * Asks the module for the details of the connected remote AP; they arrive on report with code 91.
	 */
	public static void getConnectedRemoteApDetail(NetResultInfoUiCallback report) {

		WifiHelper.setNetResultCallback(report);
	}
}
