/*
 * Static wrapper that passes the address and ping count straight to FileUtil.ping.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.FileUtil;

/**
 * 调用busybox 工具 ping
 * 
 *
 */
public class StBusyboxUtil {
	public static boolean ping(String ipAddress,int pingTimes){
		return FileUtil.ping(ipAddress, pingTimes);
	}
}
