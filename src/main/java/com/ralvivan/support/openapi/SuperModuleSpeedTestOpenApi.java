/*
 * Starts or queries a speed test through SpeedTestFacade. Both methods first register the caller's
 * UICallback with init. Start then returns applyTestConfig's result for the config, and stop
 * returns isTesting().
 */
package com.ralvivan.support.openapi;

import com.ralvivan.SpeedTestFacade;

/**
 * 模块测速OpenApi
 */
public class SuperModuleSpeedTestOpenApi {

	/**
	 * 开始测速。
<br>开始测速，如果返回真测速即开始。
<br>如果返回假测速未开始或由于某种原因已经被终止，则必须检查 自身的方法/系统/信息模组上是否存在严重的问题，有问题必须报警。
	 * 
	 * @return 返回结果如果为假，一般情况下是测速引擎出现问题，必须 终止测速，否则无法重启引擎。
	 */

	public static boolean startSpeedTest(
			final SpeedTestOpenApi.NetSpeedTestConfigBean testConf, SpeedTestOpenApi.UICallback result)
			throws Exception {
		SpeedTestFacade.init(result);
		return SpeedTestFacade.applyTestConfig(testConf);
	}

	/**
	 * 
	 * 停止测速
	 * 
	 * @return 返回结果如果为假，则代表终止测速操作由于某种原因没有开始
	 */
	public static boolean stopSpeedTest( SpeedTestOpenApi.UICallback result) {
		SpeedTestFacade.init(result);
		return SpeedTestFacade.isTesting();
	}

}
