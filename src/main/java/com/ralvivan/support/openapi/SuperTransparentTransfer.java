/*
 * Registers the caller's callback with SpeedTestFacade, then passes the JSON object to
 * applyJsonParams and returns its result.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.SpeedTestFacade;

import org.json.JSONObject;

/**
 * 透传类
 */
public class SuperTransparentTransfer {

	/**
	 * 开始透传。
	 */

	public static boolean startTransfer(JSONObject testConf, SpeedTestOpenApi.UICallback result)  {
		SpeedTestFacade.init(result);
		return SpeedTestFacade.applyJsonParams(testConf);
	}



}
