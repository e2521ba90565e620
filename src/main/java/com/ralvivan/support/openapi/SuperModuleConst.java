/*
 * Holds integer codes shared by the module and its callers: module alarm reports, AP connection
 * and network-setting results, speed-test states, network configuration kinds and WifiBox
 * lifecycle reports. It also holds ProcessEnum and a mutable currentProcess that selects the
 * working mode. As static final ints, these values are inlined into every class that uses them, so
 * changing one requires recompiling those classes.
 */
package com.ralvivan.support.openapi;

public class SuperModuleConst {
	/**
	 * Public, static and not final: any code may switch the mode, and all readers share the one
	 * value, which starts as SpeedProcess.
	 */
	public static ProcessEnum currentProcess = ProcessEnum.SpeedProcess;

	/**
	 * 问题模块类型
	 */
	// 此模块功能已经不能再使用，必须进行固件更新
	public static final int SoftWare_Must_UPGRADE = 0;
	// ONU测速模块脚本问题及版本脚本问题
	public static final int Report_CanntFindSpeedTest = 0x07;
	public static final int Report_JSONErr = 0x05;

    //模块告警上报
    public static final int Report_Sort_ModulePowerOnErr = 0x4a;
    public static final int Report_Sort_ModulePowerOffErr = 0x4b;
    public static final int Report_Sort_ModulErr = 0xe1;
    public static final int Report_Sort_ModuleTimeOut = 0xe1;
    public static final int Report_Sort_Protocol_Match_Err = 0xe2;
    public static final int Report_Sort_AgencyParsingParametersError = 0xe3;
    public static final int Report_Sort_Param_Err = 0xe4;
    /*这个是上报内容，透传出去*/
    public static final int Report_Sort_transparentRransfer_LostPackage = 0xe5;
    public static final int Report_Sort_TargetAddress_Unreachable = 0xe6;

	/**
	 * 模块状态功能上报[模块安全销毁状态报告]
	 */
	// 第0个工位
	public static final int State_WifiBox_Exit_Full = 0;
	// 其他工位
	public static final int State_WifiBox_Exit_Tem = 1;

	// 保留KEY
	public static final int Report_Ap_Connect_State = 0xb3;
	public static final int Report_Ap_Connect_Break = 0xb4;

	// 保留KEY
	public static final int Report_Ap_Connect_Detail = 0x5b;
	// 用于消息上报‘测速发起初始化状态’
	// 保留KEY
	public static final int Report_SetSleepTime_Set = 0x2b;

	public static final int Report_Unauthorized = 0x09;

	/*---------------------数字赋值，用于测速结果显示---------------------*/
	// 测速中状态
	public static final int SpeedTestState_SORT_TESTING_0C = 0x00;
	// 完成测速
	public static final int SpeedTestState_SORT_TEST_END_0x0C = 0x01;
	// 未连接网络
	public static final int SpeedTestState_SORT_NETNOTCONNECT_0x0C = 0x02;
	// 测速网址异常
	public static final int SpeedTestState_SORT_URL_ERR_0x0C = 0x03;
	// 测速中网络断开
	public static final int SpeedTestState_SORT_NETBREAK_0x0C = 0x04;
	/**
	 * The speed-test state codes are not contiguous (0x00 to 0x04, then 0x06, 0x0a, 0x12, 0x13,
	 * 0xa8, 0xc3), so they cannot index an array directly.
	 */
	public static final int SpeedTestState_SORT_TEST_REPORT_SERVER_TO_PDA_0x0C = 0x0a;
	public static final int SpeedTestState_SORT_OTHER_ERR = 0x06;
	public static final int SpeedTestState_SORT_SOTP_TEST_0x0C = 0xa8;
	// web请求上传平台超时未响应
	public static final int SpeedTestState_SORT_PLATTRANSERR = 0x13;
	// 平台响应超时
	public static final int SpeedTestState_SORT_TIMEOUT = 0x12;
	// 检测结果数据上传
	public static final int SpeedTestState_SORT_TEST_UPLOAD_PDA_TO_SERVER_0X0C = 0xc3;
	/*---------------------------------分割线----------------------------------*/


	// DHCP类型
	public static final int ConfigNetType_DHCP = 1;
	// PPPOE类型
	public static final int ConfigNetType_PPPoE = 2;
	// STATIC类型
	public static final int ConfigNetType_Static = 3;

	public static final int Message_UpdateAgency = 0x11;

	/**
	 * Success and failure of a network setting use the adjacent codes 0x72 and 0x73.
	 */
	public static final int Report_NetSet_Result_Success = 0x72;
	public static final int Report_NetSet_Result_Fail = 0x73;

	// 上报ap上线结果
	public static final int Report_Net_Romote_Apinfo_Receive = 0xb1;

	// 上报基站设置透传结果错误
	public static final int Report_Sort_TransparentTransfer_Rve = 0x74;

	/**
	 * WifiBox destroy, connect and server-init outcomes use the consecutive block 0x85 to 0x89.
	 */
	public static final int Report_Sort_WifiBox_Destroy_Fail = 0x85;
	public static final int Report_Sort_WifiBox_Destroy_Success = 0x86;
	public static final int Report_Sort_WifiBox_Connect_Success = 0x87;
	public static final int Report_Sort_WifiBox_Connect_ShutDown = 0x88;
	public static final int Report_Sort_WifiBox_ServerInit_Fail = 0x89;

	// 功能切换用
	public static enum ProcessEnum {
		/**
		 * ordinal() follows this declaration order, so inserting or moving a constant renumbers
		 * every later one for any code that stores ordinals.
		 */
		OnuSpeedProcess
		// ONU 测  	速
		, SpeedProcess
		// 模块测速
		, RouteProcess
		// ONU 新功能
		, SpeedTestAPBox
		// RX3 模块 基本量速
		, Banan113BTProgress
		// BANANA 模块 蓝牙ONU测速 <此部分用作代码备注以及标识用 定制化蓝牙协议部分功能封装>
		, Banan113BTONUProgress
		// BANANA 模块 8黄灯点亮检测
		, Banana116
		// Cherry线异常检测
		, BananaCherry
		// 模块-测速-定制 2Pda
		, WifiBox2Pda
		// 模块-测速-定制 2 Cherry
		, WifiBox2Cherry
	};

}
