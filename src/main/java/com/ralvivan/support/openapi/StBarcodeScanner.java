package com.ralvivan.support.openapi;

import com.ralvivan.ByteUtils;
import com.ralvivan.DeviceSession;
import com.ralvivan.LogUtil;
import com.ralvivan.BarcodeScannerImpl;
import com.ralvivan.BarcodeScannerProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 1.detect barcode scannner available or not<br>
 * 2.scan and get output<br>
 * 
 */
public final class StBarcodeScanner {
	/**
	 * Shared by both getInstance overloads and created lazily under the class lock. Whichever
	 * overload runs first fixes the model for the life of the process.
	 */
	public static StBarcodeScanner mSingleton = null;
	public static String TAG = StBarcodeScanner.class.getSimpleName();
	final public BarcodeScannerImpl mBase;

	/**
	 * create a new instance
	 * 
	 * @param barcodeScannerModel
	 *            : nullable.if it is null ,that means create ins with default
	 *            module.
	 */
	public StBarcodeScanner(BarcodeScannerModel barcodeScannerModel) {
		mBase = BarcodeScannerProvider.getInstance(barcodeScannerModel).getScanner();
	}

	/**
	 * get the singleton
	 * 
	 * @return null if device unsupported<br>
	 *         otherwise the singleton will be got
	 */
	public synchronized static StBarcodeScanner getInstance() {
		// Returns null on an unsupported device before any instance is created, so callers must
		// check for null.
		if (!ApiInfo.mayBarcodeExits())
			return null;
		if (mSingleton == null)
			mSingleton = new StBarcodeScanner(null);
		return mSingleton;

	}

	/**
	 * get the singleton
	 * 
	 * @param barcodeScannerModel
	 *            : a must non-null instance of BarcodeScannerModel
	 * @return null if device unsupported<br>
	 *         otherwise the singleton will be got
	 */
	public synchronized static StBarcodeScanner getInstance(
			BarcodeScannerModel barcodeScannerModel) {

		if (!ApiInfo.mayBarcodeExits())
			return null;
		// This check comes after the support check, so an unsupported device returns null even for
		// a null argument.
		if (barcodeScannerModel == null)
			throw new IllegalArgumentException("parameter is null");
		if (mSingleton == null)
			mSingleton = new StBarcodeScanner(barcodeScannerModel);
		// An existing singleton is never rebuilt. Asking for a model other than the one it was
		// created with throws instead of switching modules.
		if (barcodeScannerModel != mSingleton.getBarcodeScannerModel()
				)
			throw new IllegalArgumentException();
		return mSingleton;
	}

	/**
	 * Null or empty input gives null, not "". Exactly one trailing line ending is removed, with
	 * "\r\n" tested first: "123\r\n" gives "123", and "123\n\n" gives "123\n". Bytes are decoded
	 * with the platform default charset.
	 */
	public static String pure(byte[] barcodeBytes) {
		if (barcodeBytes == null)
			return null;
		if (barcodeBytes.length == 0)
			return null;
		String str = new String(barcodeBytes);
		if (str.endsWith("\r\n"))
			return str.substring(0, str.lastIndexOf("\r\n"));
		if (str.endsWith("\r"))
			return str.substring(0, str.lastIndexOf("\r"));
		if (str.endsWith("\n"))
			return str.substring(0, str.lastIndexOf("\n"));
		return str;
	}

	private ScannerModelDefault scannerModelDefault() {
		return getBarcodeScannerInterfaceAs(ScannerModelDefault.class);
	}

	/**
	 * The first module API fetched is cached in moduleApi. Later calls must ask for a type the
	 * cached object is an instance of, or they throw IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public final <BarcodeScannerModelX> BarcodeScannerModelX getBarcodeScannerInterfaceAs(
			Class<BarcodeScannerModelX> barcodeScannerModelInterfaceX) {
		if (barcodeScannerModelInterfaceX == null)
			throw new IllegalArgumentException();
		if (this.moduleApi == null) {
			this.moduleApi = this.mBase.getModuleApi(barcodeScannerModelInterfaceX);
		} else if (!barcodeScannerModelInterfaceX.isInstance(moduleApi))
			throw new IllegalArgumentException();
		return (BarcodeScannerModelX) this.moduleApi;
	}

	public BarcodeScannerModel getBarcodeScannerModel() {
		return this.mBase.getModel();
	}



	/**
	 * simple enum<br>
	 * used to point out the model of the barcode scanning module
	 * 
	 */
	public static enum BarcodeScannerModel {
		/**
		 * This is the only model. Passing null to the constructor also selects the default module.
		 */
		ScannerModelDefault;
	}

	/**
	 * init and operate the ScannerModelDefault class, for same actions
	 */
	public synchronized boolean init() throws InterruptedException {
		// init clears the regular listener, so setOnBarcodeScannedLisener must be called after
		// init. The proxy is then installed so module events go through its dispatch.
		BsmUnknownOnNewBarcodeScannedListener = null;
		scannerModelDefault().setBsmUnknownOnNewBarcodeScannedListener(
				BsmUnknownOnNewBarcodeScannedListenerProxy);
		return scannerModelDefault().init();
	}

	public synchronized boolean isInited() {
		return scannerModelDefault().isInited();
	}

	public synchronized void setOnBarcodeScannedLisener(
			ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener lisener) {
		BsmUnknownOnNewBarcodeScannedListener = lisener;
	}

	public synchronized void stopScan() throws IllegalStateException {
		scannerModelDefault().stopScan();

	}

	public synchronized void trigScan() {
		scannerModelDefault().trigScan();
	}

	public synchronized void uninit() {
		scannerModelDefault().uninit();
	}

	public Object moduleApi;

	public ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListener;
	public ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerScanOnce ;
	/**
	 * Routes each module event to exactly one target. While a scan-once listener is set, the
	 * regular listener receives nothing.
	 */
	public final ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerProxy = new ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {

		@Override
		public void onNewBarcodeScanned(ScannerModelDefault.BsmUnknownBarcode barcode) {
			if (LogUtil.isEnabled())
				LogUtil.debug(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:"+barcode);
			//first charger should be given to the scanOnce.
			//the param BsmUnknownOnNewBarcodeScannedListenerScanOnce should be null whenever the scan operation done
			final ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener l=BsmUnknownOnNewBarcodeScannedListenerScanOnce;
			if(l!=null){
				if (LogUtil.isEnabled())
					LogUtil.debug(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:ScanOnce"+barcode);
				l.onNewBarcodeScanned(barcode);
				return ;
			}
			// Each field is read once into a local, so a concurrent reset to null cannot land
			// between the check and the call.
			ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener l2=BsmUnknownOnNewBarcodeScannedListener;
			if(l2!=null){
				if (LogUtil.isEnabled())
					LogUtil.debug(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:Lisener"+barcode);
				l2.onNewBarcodeScanned(barcode);
				return;
			}
		}
	};

	/**
	 * <p>
	 * trig scan, wait up to 3 seconds for the result, stop scan, RELAX work. <br>
	 * this method can be call only when the device is not init;
	 * </p>
	 * <p>
	 * throws IllegalStateException if the devices is inited
	 * </p>
	 */
	public synchronized String scan() throws InterruptedException, IllegalStateException {

		// scan does its own init and uninit. It refuses to run on an inited module rather than
		// tear down a session the caller owns.
		if(scannerModelDefault().isInited())throw new IllegalStateException("this method must be called when the device is not inited");
				// If init fails, scan returns null without triggering.
				if(!init())return null;
		final AtomicReference<byte[]> resultRef=new AtomicReference<byte[]>();
		BsmUnknownOnNewBarcodeScannedListenerScanOnce=new ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {
			
			@Override
			public void onNewBarcodeScanned(ScannerModelDefault.BsmUnknownBarcode barcode) {
				if (LogUtil.isEnabled())
					LogUtil.debug(TAG, "BsmUnknownOnNewBarcodeScannedListenerScanOnce "+barcode);
				// Only the first barcode is kept. Later events during the same scan are dropped.
				if(resultRef.get()!=null)return;
				// Set and notify under the same lock the waiter holds, so a result cannot slip in
				// between the waiter's get and its wait.
				synchronized (resultRef) {
					resultRef.set(barcode.getBarcodeBytes());
					resultRef.notifyAll();
				}
				BsmUnknownOnNewBarcodeScannedListenerScanOnce=null;
			}
		};
		scannerModelDefault().trigScan();
		try {
			byte[] in;
			// Rechecking before the wait covers a result that arrived right after trigScan. There
			// is a single wait of at most 3000 ms, and whatever resultRef holds afterwards is
			// used, which is null on timeout.
			synchronized (resultRef) {
				in=resultRef.get();
				if(in==null){
					resultRef.wait(3000);
					in=resultRef.get();
				}
			}
			if (LogUtil.isEnabled())
				LogUtil.debug(TAG, "scan out "+ByteUtils.toHexString(in));
			// Null comes back on timeout or empty bytes. The session is notified only when a
			// barcode was actually read.
			final String ret=pure(in);
			if(ret!=null)DeviceSession.getInstance().onBarcodeScanned();
			if (LogUtil.isEnabled())
				LogUtil.debug(TAG, "scan :ret: "+ret);
			return ret;
		} catch (InterruptedException e) {

			throw new InterruptedException();

		}finally{
			// This runs on every exit: success, timeout or interrupt. Later events reach the
			// regular listener, which init cleared, and the module is always left uninited.
			BsmUnknownOnNewBarcodeScannedListenerScanOnce=null;
			stopScan();
			uninit();
		}

	}



	/**
	 * <p>
	 * void {@link BsmUnknownOnNewBarcodeScannedListener#onNewBarcodeScanned(BsmUnknownBarcode)} will
	 * be called when a new bar-code scanned.the given param
	 * {@link BsmUnknownBarcode} can be used for details.
	 * </p>
	 * 
	 */
	public static abstract class ScannerModelDefault {

		/**
		 * toString prints the bytes as spaced hex.
		 */
		public static abstract class BsmUnknownBarcode {
			public abstract byte[] getBarcodeBytes();

			@Override
			public String toString() {
				return "BsmUnknownBarcode:  barcodeBytes:"
						+ ByteUtils.toHexString(this.getBarcodeBytes());
			}

		}

		public static abstract class BsmUnknownOnNewBarcodeScannedListener {
			/**
			 * @param barcodeReceived
			 *            : the instance is availble out of param
			 *            ({@link #onNewBarcodeScanned(BsmUnknownBarcode)})'s
			 *            scope.
			 */
			public abstract void onNewBarcodeScanned(
					BsmUnknownBarcode barcodeReceived);

		}

		public abstract void setBsmUnknownOnNewBarcodeScannedListener(
				BsmUnknownOnNewBarcodeScannedListener listener);

		/**
		 * may take some time for init the module ,please call the method in
		 * asyn mode ,strongly suggest.
		 * 
		 * @return false if device not connected yet or exception occurred;<br>
		 * @throws InterruptedException
		 *             when interrupted
		 */

		public abstract boolean init() throws InterruptedException;

		/**
		 * 
		 * @return true if device inited or when uncertainty<br>
		 *         false if SURE to have not enterred {@link #trigScan()} ,or
		 *         SURE device not inited;
		 * 
		 */
		public abstract boolean isInited();

		/**
		 * would be called repeatedly.
		 */
		public abstract boolean stopScan();

		/**
		 * make the device in trigger-scan status
		 * 
		 * @return false if Module is not inited yet
		 * @see #init()
		 */

		public abstract boolean trigScan();

		/**
		 * release resources.
		 * 
		 * @see #init()
		 */
		public abstract void uninit();

		/**
		 * The given array is wrapped without copying, so later changes to it are visible through
		 * getBarcodeBytes.
		 */
		public static BsmUnknownBarcode newInstanceOfBsmUnknownBarcode(
				final byte[] barcodeBytes) {
			return new BsmUnknownBarcode() {

				@Override
				public byte[] getBarcodeBytes() {
					return barcodeBytes;
				}
			};
		}

	}

	public abstract static class BarcodeScannerModelK {


		public abstract boolean init() throws InterruptedException;

		public abstract void uninit();


		public abstract boolean startScan();

		public abstract boolean stopScan();

		@Deprecated
		public abstract boolean setParameter(int key, int value);

		public abstract static class BsmkBarcode {
			public abstract byte[] getDecodedImage();

			public abstract boolean isDecodedImageAttached();

			public abstract byte[] getBarcodeBytes();
		}

		public abstract static class OnNewBsmkOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(
					BsmkBarcode barcodeReceived);
		}

		/**
		 * 
		 * @param onNewBarcodeScannedListener
		 *            NonNullable
		 */
		public abstract void setOnNewBsmUnknownOnNewBarcodeScannedListener(
				OnNewBsmkOnNewBarcodeScannedListener onNewBarcodeScannedListener);

		public abstract Boolean isInited();
	}

}
