package com.ralvivan.support.openapi;

import com.ralvivan.ModuleManagerImpl;

public class StModuleManager {

	/**
	 * Each call builds a new ModuleManagerImpl. Nothing is cached here, and the method is not a
	 * singleton accessor.
	 */
	public static IStModuleManager getInstance() {
		return new ModuleManagerImpl();
	}
	/**
	 * 模块管理器<br>
	 * 由于此种模块管理方法是新出现的,而且本身有效性不是100%,所以若本相关API出现异常<b style="color">问题不大</b>,
	 * <br>
	 * 即使模块管理器本身出现运行异常,也会提供机器自身默认模块信息<br>
	 * 大体上来说是不会出异常的.
	 * 
	 */
	public interface IStModuleManager {
		/**
		 * 重载系统的模块说明文件<br>
		 * reload the config.
		 */
		public abstract void reloadConfig();

		/**
		 * 获取当前系统的TD版型号<br>
		 * get the inner model NO. of this machine
		 * 
		 * @return 当前系统的TD版型号
		 */
		public abstract String getSpecialCode();

		/**
		 * 查看当前系统是否拥有特定模块<br>
		 * non-null.
		 * 
		 * @param stModuleType
		 *            所要查看的特定模块的类型
		 * @return true 拥有<br>
		 *         false 没有
		 */
		public abstract boolean isHaveModule(STModuleType stModuleType);

		/**
		 * 模块类型
		 * 
		 */
		public static enum STModuleType {
			/** adsl模块 */
			A,
			/** eplc模块 */
			B,
			/** 023模块，023综合测试仪模块 */
			D,
			/** 369模块 */
			E,
			/** GPON模块 */
			G,
			/** xdsl模块，xdsl综合测试仪模块，集成SI32231模块 */
			G1577,
			/** 713模块 */
			H,
			/** 开局模块 */
			F,
			/** GPON Optical Power Meter */
			O,
			/** 本地环回测试模块，Zero模块 */
			Zero,
			/** 语音VOIP模块 */
			Voip,
			/** 模拟S参数测试模块，OSimulation模块 */
			OSimulation,
			/** 电表模块 */
			T,
			/** 蓝牙模块 */
			W,
			/** 触屏模块 */
			X,
			/** pon综合协议测试模块 */
			Q,
			/** MCU控制模块，即故障灯等自定义灯 */
			S,
			/** PON综合测试模块1 */
			Pon1,
			/** PON综合测试模块2 */
			Pon2;
		}

	}

}
