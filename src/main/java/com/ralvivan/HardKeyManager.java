/*
 * Listens for key-event broadcasts from the device firmware and forwards those for one key code to
 * a KeyEventCallback. A static table, built once at class load, maps each key code supported on
 * the current device model to the broadcast action that carries it. createScan and createByKey
 * resolve the action through that table, create checks its arguments, and the constructor builds
 * an IntentFilter with the given priority. start registers the receiver, optionally on a Handler's
 * thread, and stop unregisters it. When the callback returns true for an ordered broadcast, the
 * broadcast is aborted so lower-priority receivers never see it.
 */
package com.ralvivan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.nio.channels.IllegalSelectorException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HardKeyManager implements KeyEventSource {

	public static final String TAG = "HardKeyListener";


	public static final String ACTION_KEYEVENT = "com.ralvivan.intent.action.broadcast.keyevent";
	public static final String ACTION_SCAN = "com.ralvivan.intent.action.broadcast.keyevent.scan";//扫描键
	public static final String ACTION_RFID = "com.ralvivan.intent.action.broadcast.keyevent.rfid";//RFID键

	/**
	 * Key code to action; it holds entries only for key types that are supported and handled on
	 * the current model.
	 */
	public static final Map<Integer, String> ACTION_BY_KEY;

	static {
		final HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (KeyType keyType : KeyType.values()) {
			// A model not listed in this switch throws during static initialisation, so the class
			// fails to load on that device.
			switch (DeviceController.getInstance().getModel()) {
				case ST306B:
				case ST307:
				case ST317:
				case ST327:
					if (keyType.isSupported()) {
						map.put(keyType.getCode(), ACTION_KEYEVENT);
						break;
					}
					break;
				case ST327A:
				case ST327V2:
				case ST327V3:
				case ST327V4:
					// On these models only Scan and Rfid get dedicated actions; other supported
					// keys get no entry, so createByKey rejects them.
					if (keyType.isSupported()) {
						switch (keyType) {
							case Scan:
								map.put(keyType.getCode(), ACTION_SCAN);
								break;
							case Rfid:
								map.put(keyType.getCode(), ACTION_RFID);
								break;
						}
						break;
					}
					break;
				// Only the Scan key is mapped on these two models.
				case ST327V5:
				case ST327V6:
					if (keyType.isSupported()) {
						switch (keyType) {
							case Scan:
								map.put(keyType.getCode(), ACTION_SCAN);
								break;
						}
					}
					break;
				default:
					throw new IllegalSelectorException();
			}
		}
		ACTION_BY_KEY = Collections.unmodifiableMap(map);
	}


	public final Context context;

	public final int keyCode;

	public final IntentFilter filter;

	public final KeyEventCallback callback;

	public final Handler handler;

	/**
	 * Set by start and cleared by stop; isStarted returns it.
	 */
	public boolean registered = false;


	public static HardKeyManager createByKey(Context context, int keyCode, int priority, KeyEventCallback callback, Handler handler) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		if (callback == null) {
			throw new IllegalArgumentException();
		}
		// Key codes without a table entry, such as unsupported key types, are rejected here.
		if (!ACTION_BY_KEY.containsKey(keyCode)) {
			throw new IllegalArgumentException();
		}

		return create(context, ACTION_BY_KEY.get(keyCode), keyCode, priority, callback, handler);
	}

	public static HardKeyManager create(Context context, String action, int keyCode, int priority, KeyEventCallback callback, Handler handler) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		if (action == null) {
			throw new IllegalArgumentException();
		}
		if (callback == null) {
			throw new IllegalArgumentException();
		}

		return new HardKeyManager(context, action, keyCode, priority, callback, handler);
	}


	public static HardKeyManager createScan(Context context, int priority, KeyEventCallback callback, Handler handler) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		if (callback == null) {
			throw new IllegalArgumentException();
		}
		// Checked first so an unsupported Scan key gives IllegalStateException; when Scan is
		// supported, every listed model maps it, so createByKey finds an entry.
		if (!KeyType.Scan.isSupported()) {
			throw new IllegalStateException();
		}

		return createByKey(context, KeyType.Scan.getCode(), priority, callback, handler);
	}

	/**
	 * Unlike the factories, the constructor does not check callback and throws
	 * NullPointerException for the checks it does make.
	 */
	public HardKeyManager(Context context, String action, int keyCode, int priority, KeyEventCallback callback, Handler handler) {
		if (context == null) {
			throw new NullPointerException();
		}
		if (action == null) {
			throw new NullPointerException();
		}

		this.context = context;
		this.keyCode = keyCode;

		this.filter = new IntentFilter(action);
		// With ordered broadcasts, receivers with higher priority run first, which lets this
		// receiver abort before others.
		this.filter.setPriority(priority);

		this.callback = callback;
		this.handler = handler;
	}


	public final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//接受按键的
			int keyCode = intent.getIntExtra("keyCode", 0);
			// Missing extras fall back to 0 or false, so a broadcast without "keyCode" only
			// matches a manager built for key code 0.
			int action = intent.getIntExtra("action", 0);
			int repeatCount = intent.getIntExtra("repeatCount", 0);
			int metaState = intent.getIntExtra("metaState", 0);
			int flags = intent.getIntExtra("flags", 0);
			boolean canceled = intent.getBooleanExtra("canceled", false);

			if (LogUtil.isEnabled()) {
				LogUtil.debug(TAG, "onReceive: Intent:action:" + intent.getAction());
			}
			if (LogUtil.isEnabled()) {

				LogUtil.debug(TAG, "onReceive: " +
						"action:" + action +
						" keycode:" + keyCode +
						" repeatCount:" + repeatCount +
						" metaState:" + metaState +
						" flags:" + flags +
						" canceled:" + canceled
				);
			}

			// The same action can carry several keys (on older models every supported key uses
			// ACTION_KEYEVENT), so events for other key codes are ignored.
			if (HardKeyManager.this.keyCode == keyCode) {
				if (HardKeyManager.this.callback.onKeyEvent(keyCode, action, repeatCount, metaState, flags, canceled)) {
					// abortBroadcast only applies to ordered broadcasts, hence the check.
					if (isOrderedBroadcast()) {
						if (LogUtil.isEnabled()) {
							LogUtil.debug(TAG, "abortBroadcast");
						}
						abortBroadcast();
					}
				} else {
					if (LogUtil.isEnabled()) {
						LogUtil.debug(TAG, "no abortBroadcast");
					}
				}
			}
		}
	};

	@Override
	public final void stop() {
		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so stop must follow a successful start.
		this.context.unregisterReceiver(this.receiver);
		this.registered = false;
	}

	@Override
	public final void start() {
		// onReceive runs on the handler's looper thread, or on the main thread when handler is
		// null, so a given handler's thread must still be alive.
		if (null != handler) {
			//线程存活
			if (!this.handler.getLooper().getThread().isAlive()) {
				throw new IllegalStateException();
			}
		}

		// The key broadcasts come from the system firmware, so the receiver is exported.
		this.context.registerReceiver(this.receiver, this.filter, null, this.handler, Context.RECEIVER_EXPORTED);
		this.registered = true;
	}

	@Override
	public boolean isStarted() {
		return this.registered;
	}
}
