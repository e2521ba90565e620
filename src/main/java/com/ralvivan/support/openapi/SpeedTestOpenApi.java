/*
 * Groups what a host app uses to run a speed test. It holds the callback that receives states,
 * results, module properties and power-off, the holders for a result and for a test command, and
 * factory methods that build DHCP, PPPoE or AP network settings typed as Netconfigurate.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.ApConfig;
import com.ralvivan.DhcpConfig;
import com.ralvivan.PppoeConfig;

/**
 * 测速OpenApi：测速回调、测速结果、测速参数与网络配置参数。
 */
public class SpeedTestOpenApi {

	/**
	 * 测速过程回调：状态码与说明、测速结果、模块属性、断电。
	 */
	public abstract static class UICallback {
		public abstract void ReportTest(int resultCode, String state);

		public abstract void powerOffReport();

		/**
		 * In the manager test, results arrive with code 0 and a stopped test with code 168 and the
		 * text "stop".
		 */
		public abstract void speedTestResultReport(int resultCode, SpeedTestResult speedTestResult);

		public abstract void speedModulePropertyReport(SpeedModuleProperty property);
	}

	/**
	 * 测速结果，speedResult 为 JSON 文本。
	 */
	public static class SpeedTestResult {
		/**
		 * Raw JSON text, not parsed here.
		 */
		public String speedResult;
	}

	/**
	 * 测速模块属性。
	 */
	public abstract static class SpeedModuleProperty extends SuperModuleOpenApi.SuperModuleProperty {
	}

	/**
	 * 测速指令：JSON 对象原样下发，其他文本作为 "zjparam" 下发。
	 */
	public static class NetSpeedTestConfigBean {
		public String speedTestOrder;

		/**
		 * Stores the order text unchanged, with null kept as null.
		 */
		public static NetSpeedTestConfigBean getParamToNetST(String speedTestOrder) {
			NetSpeedTestConfigBean bean = new NetSpeedTestConfigBean();
			bean.speedTestOrder = speedTestOrder;
			return bean;
		}
	}

	/**
	 * 测速模块的网络配置，也可交给 SuperModuleNetSetOpenApi.setNetWork。
	 */
	public abstract static class Netconfigurate extends SuperModuleNetSetOpenApi.BaseNetconfigurate {
	}

	/**
	 * Each factory returns a concrete config class typed as Netconfigurate, so callers never name
	 * DhcpConfig, PppoeConfig or ApConfig.
	 */
	public static Netconfigurate getParamToDHCP() {
		return new DhcpConfig();
	}

	public static Netconfigurate getParamToPPPoe(String pppoeAccount, String pppoePassword) {
		return new PppoeConfig(pppoeAccount, pppoePassword);
	}

	/**
	 * All six arguments are Strings handed to ApConfig in this order, so swapped arguments compile
	 * without error.
	 */
	public static Netconfigurate getParamToAp(String apSsid, String password, String securityPolicy, String frequency,
			String mac, String channel) {
		return new ApConfig(apSsid, password, securityPolicy, frequency, mac, channel);
	}
}
