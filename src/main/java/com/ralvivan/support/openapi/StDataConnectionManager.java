package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.DataSwitchController;

/**
 * 此类用以提供强行关闭系统数据连接、重新打开系统数据连接的服务
 * The class is the public class to provide some methods to operate the  power of system data connection. those can help you to open & close the data connection,brutally
 * 
 */

public class StDataConnectionManager {

	
	/**
	 * Static entry points that delegate to DataSwitchController with the given context. This
	 * class keeps no state of its own.
	 */
	public static void closeDataConnection( Context baseContext){
		new DataSwitchController(baseContext).closeDataConnectionSwitch();
	}
	public static void openDataConnection( Context baseContext){
		new DataSwitchController(baseContext).openDataConnectionSwitch();
	}
	
	/**
	 * 数据连接开关
	 * <br>
	 * switch of the data connection
	 * 
	 */
	public interface IDataConnectionSwitch {
		/**
		 * 关闭数据连接<br>
		 * Close the Data Connection
		 * 
		 */
		public abstract void closeDataConnectionSwitch();
		
		/**
		 * 打开数据连接<br>
		 * Open the Data Connection
		 * 
		 */
		public abstract void openDataConnectionSwitch();
		
	}
}
