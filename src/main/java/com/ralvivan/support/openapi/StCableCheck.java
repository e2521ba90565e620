/*
 * Holds one lazily created CableAnalyzer behind a shared static instance. Power-on builds it with
 * the caller's callback, start runs it, and power-off shuts it down and drops it, so the next
 * power-on builds a fresh one.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.CableAnalyzer;

public class StCableCheck {
	/**
	 * 反馈信息
	 * 
	 * 
	 */
	public interface ICableComm {
		/**
		 * 反馈码: PON口线路
		 */
		public int WHAT_SORT_DUIXIAN_PON = 171;
		/**
		 * 反馈码: 线对
		 */
		public int WHAT_SORT_WHICH_LOOP = 172;

		public void ICableCallback(int errorCode, int what,
				int probability_Total, Object allinfoObj);
	}

	public static StCableCheck stCableCheck = null;

	public CableAnalyzer mAnalys = null;

	/** 单例模式 */
	public static StCableCheck getInstance() {
		if (stCableCheck == null) {
			stCableCheck = new StCableCheck();
		}
		return stCableCheck;
	}

	/** 下电 */
	public void CableCheckPowerOff() {
		if (mAnalys != null) {
			mAnalys.powerOff();
			mAnalys = null;
		}

	}

	/** 上电 */
	public boolean CableCheckPowerOn(ICableComm callback) {
		// An existing analyzer is reused, so a callback passed on a later power-on is ignored
		// until power-off clears it.
		if (mAnalys == null) {
			mAnalys = new CableAnalyzer(callback);
		}

		return mAnalys.powerOn();
	}

	/** 计算 */
	public void CableCheckStart() {

		if (mAnalys != null) {
			mAnalys.start();
		}

	}
}
