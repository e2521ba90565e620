package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.KeyType;
import com.ralvivan.ShortcutKeyMonitorImpl;

/**
 * <p>
 * This class provides a uniform way to monitor the actions of the shortcut keys
 * on the machine: scan-key, rfid-key, F1-key and F2-key.
 * </p>
 * <p>
 * [HOW TO USE]
 * <ol>
 * <li>obtain a instance of certain type of ShortcutKey</li>
 * <li>reset the binded {@link Context}, {@link ShortcutKeyListener} and
 * {@link Handler} against the obtained instance if needed</li>
 * <li>start/stop monitoring the instance obtained if necessarily</li>
 * </ol>
 * </p>
 * 
 * <pre>
 * final ShortcutKey skey = ShortcutKey.F1;
 * if (ShortcutKeyMonitor.isShortcutKeyAvailable(skey)) {
 * 	final ShortcutKeyMonitor skeyMon = StKeyManager.getInstanceOfShortcutKeyMonitor(skey);
 * 	skeyMon.reset(context, yourShortcutKeyListener, new Handler());
 * 	skeyMon.startMonitor();
 * 	...
 * 	skeyMon.stopMonitor();
 * }
 * </pre>
 * 
 */
public final class StKeyManager {
	/**
	 * <p>
	 * this method may take some time, since it does some preparations for the
	 * monitoring and checkings for the feature of the device;
	 * </p>
	 * 
	 * @param shortcutKey
	 *            make sure( {@link ShortcutKey#isExists()} )
	 * @return the arguments are pre-processed not null; the returned result
	 *         will not be null
	 * @throws IllegalArgumentException
	 *             throw this if the shortcutKey is not available
	 */
	public static ShortcutKeyMonitor getInstanceOfShortcutKeyMonitor(
			final ShortcutKey shortcutKey) {
		// An unavailable key throws instead of returning null, so callers should test
		// isShortcutKeyAvailable first.
		if (!ShortcutKeyMonitor.isShortcutKeyAvailable(shortcutKey))
			throw new IllegalArgumentException(
					"Current shortcut key (" + shortcutKey
							+ ") is not available");
		return ShortcutKeyMonitorImpl.getInstance(shortcutKey);
	}

	/**
	 * <p>
	 * the enumeration list of shortcut keys on the machines : scan-key &
	 * rfid-key & F1-key & F2-key
	 * </p>
	 * 
	 */
	// the enum shortcut key
	public enum ShortcutKey {
		Scan, Rfid, F1, F2;

		// return null if no such key exist
		public Integer getKeycode() {
			// Maps each constant to its KeyType counterpart. The result may be null when the
			// device lacks that key.
			switch (this) {
			case Scan:
				return KeyType.Scan.getCode();
			case Rfid:
				return KeyType.Rfid.getCode();
			case F1:
				return KeyType.F1.getCode();
			case F2:
				return KeyType.F2.getCode();
			}
			// Reached only by a constant without a case above. Adding a key requires a new case,
			// or getKeycode throws.
			throw new IllegalStateException();
		}

		/**
		 * A key counts as present only when getKeycode returns a non-null value.
		 */
		public boolean isExists() {
			return (getKeycode() != null);
		}
	}

	/**
	 * <p>
	 * 
	 * in between {@link #startMonitor()} and {@link #stopMonitor()} <br>
	 * any changes for {@link Context},{@link ShortcutKeyListener} or
	 * {@link Handler} binded will not take effects ,so in most cases, you are
	 * suggested to make them been set before calling {@link #startMonitor()}
	 * <br>
	 * </p>
	 * 
	 * 
	 */
	public static abstract class ShortcutKeyMonitor {
		/**
		 * Any subclass not derived from ShortcutKeyMonitorImpl fails at construction. Clients
		 * cannot implement a monitor and must obtain one from StKeyManager.
		 */
		public ShortcutKeyMonitor() {
			if (!(this instanceof ShortcutKeyMonitorImpl))
				throw new IllegalAccessError();
		}

		/**
		 * 
		 * @param shortcutkey
		 *            NonNull
		 */
		public static boolean isShortcutKeyAvailable(ShortcutKey shortcutkey) {
			// Availability is decided entirely by ShortcutKeyMonitorImpl.
			return ShortcutKeyMonitorImpl.isKeyAvailable(shortcutkey);
		}

		/**
		 * 
		 * @return all of key existed on the machine
		 * 
		 */
		public static ShortcutKey[] getAvailableShortcutKeys() {
			return ShortcutKeyMonitorImpl.listAvailableKeys();
		}

		/**
		 * <p>
		 * binded {@link ShortcutKeyListener} will be called on keydown or
		 * keyup,after keydown or after keyup .<br/>
		 * The passed Context will be inputted to the
		 * {@link ShortcutKeyListener} binded as it is.
		 * </p>
		 * 
		 * @param baseContext
		 * @param listener
		 * @param handler
		 * 
		 * 
		 */
		public abstract void reset(Context baseContext,
				ShortcutKeyListener listener, Handler handler);

		public abstract boolean isMonitoring();

		/**
		 * @return false on other exceptions
		 * @throws IllegalStateException
		 *             if no passed Context exists.
		 * @throws IllegalStateException
		 *             if no passed {@link ShortcutKeyListener} exists.
		 * @throws IllegalStateException
		 *             if no passed {@link Handler} exists.
		 * @throws IllegalStateException
		 *             if {@link SecurityException} occurred during the binding
		 *             operation.
		 */
		public abstract boolean startMonitor();

		/**
		 * <p>
		 * after that, the binded {@link ShortcutKeyListener} will not be called
		 * any more.
		 * </p>
		 * 
		 * @return false if SecurityException occurred or exceptions occurred
		 *         during unregister operation
		 */
		public abstract boolean stopMonitor();

		/**
		 * <p>
		 * 快捷键回调实现接口 <br/>
		 * should be implemented by the client class.<br/>
		 * method {@link #onKeyDown(int, int, ShortcutKeyEvent)} will be called whenever
		 * some-keydown <br/>
		 * method {@link #onKeyUp(int, int, ShortcutKeyEvent)} will be called whenever
		 * some-keyup <br/>
		 * </p>
		 * 
		 * 
		 */
		public abstract static class ShortcutKeyListener {
			/**
			 * when key down, it will be called
			 * 
			 * @param keyCode
			 * @param repeatCount
			 * @param event
			 */
			public abstract void onKeyDown(int keyCode, int repeatCount,
					ShortcutKeyEvent event);

			/**
			 * when key up, it will be called
			 * 
			 * @param keyCode
			 * @param repeatCount
			 * @param event
			 */
			public void onKeyUp(int keyCode, int repeatCount,
					ShortcutKeyEvent event) {
			};

		}

		abstract public static class ShortcutKeyEvent {
			/**
			 * Same guard as the monitor: only ShortcutKeyEventImpl and its subclasses may be
			 * constructed.
			 */
			public ShortcutKeyEvent() {
				if (!(this instanceof ShortcutKeyMonitorImpl.ShortcutKeyEventImpl))
					throw new IllegalAccessError();
			}
		}

	}
}
