package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.LocationSwitcher;

public class StLocationManager {
	public interface ILocationSwitch {

		// 定位模式
		public enum Mode {
			HighAccuracy, BatterySaving, SensorsOnly, Off
		}

		/**
		 * 模式转换
		 * 
		 * @param mode
		 *            当前模式
		 */
		public void locationSwitch(Mode mode);

	}
	
	/**
	 * Delegates to a LocationSwitcher built with the given context. Off is passed like any
	 * other mode.
	 */
	public static void locationSwitch(Context baseContext,ILocationSwitch.Mode mode){
		new LocationSwitcher(baseContext).locationSwitch(mode);
	}
}
