/*
 * Shared integer status codes: success and failure values, address-setting errors from 0x0100,
 * DHCP and sub-IP errors at 0x0110, a card-open error at 0x0200, and PPPoE exit reasons with a
 * parallel description table.
 */
package com.ralvivan.support.openapi;

public class StConst {

	public static final int S_FALSE = -1;
	public static final int S_OK = 0;
	static public final int S_REPORT = 0x0055;

	public static final int E_INVALID_IP = 0x0100;
	public static final int E_INVALID_SUBMASK = 0x0101;
	public static final int E_INVALID_GATEWAY = 0x0102;
	public static final int E_INVALID_DNS1 = 0x0103;
	public static final int E_INVALID_DNS2 = 0x0104;

	public static final int E_DHCP_TIMEOUT = 0x0110;
	public static final int E_SUBIP_COUNTOUT = 0x0111;

	public static final int E_NCARD_OPEN = 0x0200;



	/**
	 * Ordinals run from 0 to 21 in the same order as PPPOE_ERROR_DESCRIPTIONS, so
	 * PPPOE_ERROR_DESCRIPTIONS[e.ordinal()] gives the text for e; any added or reordered constant
	 * must be mirrored there.
	 */
	public enum PPPoE_Err {
		EXIT_OK, EXIT_FATAL_ERROR, // 未知错误
		EXIT_OPTION_ERROR, // 选项错误，如用户名口令文件不存在
		EXIT_NOT_ROOT, // 没有root权限
		EXIT_NO_KERNEL_SUPPORT, // 内核不支持
		EXIT_USER_REQUEST, // 用户请求退出
		EXIT_LOCK_FAILED, // 端口锁操作失败
		EXIT_OPEN_FAILED, // 端口打开操作失败
		EXIT_CONNECT_FAILED, // 端口连接操作失败
		EXIT_PTYCMD_FAILED, // pty命令连接操作失败
		EXIT_NEGOTIATION_FAILED, // 错误678：远程计算机没反应。
		EXIT_PEER_AUTH_FAILED, // 鉴权信息有误
		EXIT_IDLE_TIMEOUT, // 空闲超时
		EXIT_CONNECT_TIME, // 连接超时
		EXIT_CALLBACK, // 对端忙,稍后重试
		EXIT_PEER_DEAD, // 对端异常
		EXIT_HANGUP, // 链路断开（载波丢失或对方挂机）
		EXIT_LOOPBACK, // 线路检测到回环
		EXIT_INIT_FAILED, // 链路初始化失败
		EXIT_AUTH_TOPEER_FAILED, // 错误691：由于域上的用户名和/或密码无效而拒绝访问
		EXIT_TRAFFIC_LIMIT, // 业务限制
		EXIT_CNID_AUTH_FAILED;// 号码禁止
	}

	/**
	 * Indexed by PPPoE_Err ordinal: for example, EXIT_PEER_AUTH_FAILED has ordinal 11 and maps to
	 * entry 11; an index above 21 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] PPPOE_ERROR_DESCRIPTIONS = { "OK", // 0
			"未知错误", // 1
			"选项错误, 如用户名口令文件不存在", // 2
			"没有root权限", // 3
			"内核不支持", // 4
			"用户请求退出", // 5
			"端口锁操作失败", // 6
			"端口打开操作失败", // 7
			"端口连接操作失败", // 8
			"pty命令连接操作失败", // 9
			"错误678：远程计算机没反应。", // 10
			"鉴权信息有误", // 11
			"空闲超时", // 12
			"连接超时", // 13
			"对端忙,稍后重试", // 14
			"对端异常", // 15
			"链路断开", // 16
			"线路检测到回环", // 17
			"链路初始化失败", // 18
			"错误691：由于域上的用户名和/或密码无效而拒绝访问", // 19
			"业务限制", // 20
			"号码禁止" // 21
	};

}
