/*
 * Holds index constants and a table of connection error texts. START, SECOND and THIRD are 1, 2
 * and 3, and entry 0 of messages is the text start, so the real messages begin at index START.
 */
package com.ralvivan;

public class ErrorMessages{
	public final static int START = 1;
	public final static int SECOND = START+1;
	public final static int THIRD = SECOND +1;
	/**
	 * 错误提示
	 */
	public static String[] messages = new String[]{
			"start",
			"未知错误",
			"选项错误, 如用户名口令文件不存在",
			"没有root权限",
			"内核不支持",
			"用户请求退出",
			"端口锁操作失败",
			"端口打开操作失败",
			"端口连接操作失败",
			"pty命令连接操作失败",
			"错误678：远程计算机没反应。",
			"鉴权信息有误",
			"空闲超时",
			"连接超时",
			"对端忙,稍后重试",
			"对端异常",
			"链路断开",
			"线路检测到回环",
			"链路初始化失败",
			"错误691：由于域上的用户名和/或密码无效而拒绝访问",
			"业务限制",
			"号码禁止"


	};

}
