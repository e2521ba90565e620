/*
 * Static lifecycle entry points for the module, each forwarding to a single HeartBeatHelper call.
 * These cover init with a ProcessEnum and callback, destroy with or without a callback, and
 * firmware checks and updates whose results are returned unchanged. Callers implement
 * ModuleInitUiCallback to receive module properties, numeric state reports with a detail string,
 * and power-off alerts. SuperModuleProperty is the read-only set of module values handed to
 * speedModulePropertyReport.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.HeartBeatHelper;
import com.ralvivan.WifiUtils;

/**
 * 模块初始化类
 */
public class SuperModuleOpenApi {

	// 模块安全销毁 <wifiBox独有功能>
	public static void destroySuperModlue() throws InterruptedException {
		// Overload with no callback; the other form hands one to HeartBeatHelper.destroy.
		HeartBeatHelper.destroy();
	}

	// 模块安全销毁 <wifiBox独有功能>
	public static void destroySuperModlue(ModuleInitUiCallback callback)
			throws InterruptedException {
		HeartBeatHelper.destroy(callback);
	}

	// 模块安全初始化
	public static void iniSuperModlue(
			final SuperModuleConst.ProcessEnum processType,
			ModuleInitUiCallback updateCallback) throws InterruptedException {
		HeartBeatHelper.init(processType, updateCallback);
	}

	/**
	 * 用户固件升级检查
	 */
	public static int notifyfirmwareCheckUpdate() throws InterruptedException {
		return HeartBeatHelper.checkFirmwareUpdate();
	}

	/**
	 * 固件自升级
	 */
	public static boolean notifyfirmwareUpdateByItself()
			throws InterruptedException {
		return HeartBeatHelper.updateFirmwareByItself();
	}

	/**
	 * 固件升级
	 * 
	 * @param firmwareFilePath
	 *            固件文件路径
	 */
	public static boolean notifyFirmwareUpdate(String firmwareFilePath)
			throws InterruptedException {
		// The path goes to HeartBeatHelper as given, with no check here that the file exists.
		return HeartBeatHelper.updateFirmware(firmwareFilePath);
	}

	/**
	 * 上传界面状态给PDA
	 */
	public abstract static class ModuleInitUiCallback {
		/**
		 * 上传模块状态数据
		 * 
		 * @param property
		 */
		public abstract void speedModulePropertyReport(SuperModuleProperty property);

		/**
		 * 模块状态上传
		 * 
		 * @param errState
		 * @param errDetail
		 */
		public abstract void reportState(final int errState, final String errDetail);

		/**
		 * 模块断电告警
		 */
		public abstract void powerOffReport();

	}

	/**
	 * 模块属性信息
	 */
	abstract public static class SuperModuleProperty {
		/*-----------测速模块数据-----------*/
		public abstract String getSpeedModuleMac();

		public abstract String getSpeedModuleSoftVersion();

		public abstract String getDeviceType();

		public abstract String getRegion();

		public abstract String getFirmwareMarker();

		/**
		 * 模块的系统版本
		 */
		public abstract String getFirmwareSystemVersion();

		/**
		 * 固件状态信息 模块的加锁状态
		 */
		public abstract String getModuleState();

		/**
		 * 获取模块AP的密码
		 */
		public abstract String getModuleApPassword();

		/**
		 * 获取模块AP的加密方式
		 *
		 * @see WifiUtils.WifiCipher
		 */
		public abstract WifiUtils.WifiCipher getApSecurityPolicy();

		/**
		 * 获取模块AP的SSID
		 */
		public abstract String getModuleApSSid();

	}
}
