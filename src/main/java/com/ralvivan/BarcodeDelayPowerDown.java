/*
 * Defines a numbered request protocol for querying power state and controlling a delayed
 * power-down, with a client side and a server side that meet over a channel named by
 * POWER_PACKAGE. The caller-facing entry is ScannerDelayPowerDownFacade: its singleton starts a
 * daemon thread that keeps creating a PowerDownDelayClientImpl, attaching it, publishing it in a
 * shared field and clearing it again. Its public methods forward through that client and turn
 * every failure into null or a log entry. Each client call sends a PowerDownMethod id plus
 * optional bytes. PowerDownDelayServerImpl decodes the id, runs the matching
 * PowerDownDelayServerCallback method and encodes the result: ints as 4 bytes, booleans as one
 * byte.
 */
package com.ralvivan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds no state of its own; it groups the protocol enum, the client and server types, and the
 * shared channel name.
 */
public class BarcodeDelayPowerDown {
	
	/**
	 * Both the channel client and the session server are created with this name, so both ends must
	 * use the same string to reach each other.
	 */
	public static final String POWER_PACKAGE = "com.ralvivan.support.barcode.framework.power";
	
	/**
	 * The methodId values are the selectors sent on the wire. Client and server both map through
	 * this enum, so a peer that numbers them differently would run the wrong handler.
	 */
	public enum PowerDownMethod{
		version(0),
		isPowerOn(1),
		notifyPoweredOn(2),
		notifyPoweredDown(3),
		notifyPowerDownDelay(4),
		notifyPowerDownDelayCancel(5),
		notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn(6),
		setPowerDownDelayTimeByMs(7);
		
		public final int methodId;
		/**
		 * Filled once, in the static block, from every constant. Ids not present, such as 8 or -1,
		 * map to null.
		 */
		public static final HashMap<Integer, PowerDownMethod> id2Item;
		static {
			// The static block runs after all constants are constructed, so values() already
			// returns the full set of eight.
			PowerDownMethod[] values = PowerDownMethod.values();
			id2Item = new HashMap<Integer, PowerDownMethod>();
			for(PowerDownMethod item:values){
				id2Item.put(item.methodId, item);
			}
		}
		

        private PowerDownMethod(int methodId){
        	this.methodId = methodId;
        }
        
        public int getMethodId(){
        	return methodId;
        }

        /**
         * Returns null for an unknown id. The server's handleRequest then answers with no data
         * instead of throwing.
         */
        public static final PowerDownMethod findById(int methodId){
        	return id2Item.get(methodId);
        }
        
        public static PowerDownMethod fromId(int methodId){
			return findById(methodId);
        }
	};
    
    /**
     * Client contract: the value-returning methods give null when the peer replies with no data.
     * The notify and cancel methods ignore the reply.
     */
    public static abstract class PowerDownDelayClient {
    	public abstract  Integer getVersion(int mask) throws RemoteException, IOException, InterruptedException, TimeoutException;
    	
    	public abstract  Boolean isPowerOn2() throws RemoteException, IOException, InterruptedException, TimeoutException;
    	
    	public abstract  void notifyPowerDownDelay2() throws RemoteException,IOException, InterruptedException, TimeoutException;
    	
    	public abstract  void cancelPowerDownDelay() throws RemoteException,IOException, InterruptedException, TimeoutException;
    	
    	public abstract  Boolean cancelPowerDownDelayAndIsPowerOn() throws RemoteException,IOException, InterruptedException, TimeoutException;
    	
    	public abstract  void notifyPoweredDown2() throws RemoteException,IOException, InterruptedException, TimeoutException;
    	
    	public abstract  void notifyPoweredOn2() throws RemoteException,IOException, InterruptedException, TimeoutException;
    	
    	public abstract  Integer setPowerDownDelayTimeByMs2(int powerDownTimeByMs) throws RemoteException,IOException, InterruptedException, TimeoutException;

    	/**
    	 * Each call builds a new instance with its own channel. The facade's attach thread uses a
    	 * fresh one on every reconnect cycle rather than reusing a released one.
    	 */
    	public static PowerDownDelayClient create(){
    		return new PowerDownDelayClientImpl();
    	}
    	
    	public abstract boolean attach();
    	
    	public abstract boolean isAttached();
    	
    	public abstract void release();
    	
    }
    
    /**
     * Every call is synchronized on the instance, so at most one request per client is in flight
     * at a time. Each request names its method by PowerDownMethod id.
     */
    public static final class PowerDownDelayClientImpl extends PowerDownDelayClient{

		public static final String TAG = "BarcodeDelayPowerDownClientConcreate";
		/**
		 * Passed as the timeout argument of every client.call made by this class.
		 */
		public static final int TIMEOUT_MS = 1000;

		/**
		 * One channel per instance, created in the field initializer. The listener returns null
		 * for any request the peer sends, so this side serves nothing, and a close is only logged.
		 */
		public LpcProtocol.IChannelClient client = LpcProtocol.IChannelClient.create(POWER_PACKAGE, new LpcProtocol.IChannelClient.IChannelListener() {
			
			@Override
			public byte[] handleRequest(int methodId, byte[] indata) {
				return null;
			}
			
			@Override
			public void onClosed() {
				if (LogUtil.isDebugEnabled())
					LogUtil.warn(TAG, "lpcSenterLcClient:onDisconnected");
			}
		});
    	
    	@Override
    	public synchronized Boolean isPowerOn2() throws RemoteException, IOException,InterruptedException, TimeoutException {
    		// No request payload is sent; the state comes back in the reply.
    		byte[] r = client.call(PowerDownMethod.isPowerOn.getMethodId(), null,TIMEOUT_MS);
    		if(r == null)
    			return null;
    		// Only the first byte is read. The server sends {1} for true and a zero-filled
    		// one-byte array for false, so any nonzero first byte means powered on.
    		if(r[0]==0){
    			return false;
    		}else{
    			return true;
    		}
    	}
    	
    	@Override
    	public synchronized Integer setPowerDownDelayTimeByMs2(int powerDownTimeByMs) throws RemoteException, IOException,InterruptedException, TimeoutException {
    		// The delay is encoded into 4 bytes with the same helper the server uses for its
    		// replies. The server decodes it with bytesToInt and the reply is decoded the same way
    		// here.
    		byte[] r = client.call(PowerDownMethod.setPowerDownDelayTimeByMs.getMethodId(), CommandTransceiver.ByteUtils.longToBytesReversed(powerDownTimeByMs, 4),TIMEOUT_MS);
    		if(r == null)
    			return null;
    		return CommandTransceiver.ByteUtils.bytesToInt(r);
    	}
    	
    	
    	@Override
    	public synchronized Integer getVersion(int mask)
    			throws RemoteException, IOException, InterruptedException,
    			TimeoutException {
    		// The mask travels as 4 bytes. The facade always passes 1.
    		byte[] r = client.call(PowerDownMethod.version.getMethodId(), CommandTransceiver.ByteUtils.longToBytesReversed(mask, 4),TIMEOUT_MS);
    		if(r == null)
    			return null;
    		return Integer.valueOf(CommandTransceiver.ByteUtils.bytesToInt(r));
    	}
    	
    	@Override
    	public synchronized void cancelPowerDownDelay() throws RemoteException, IOException,InterruptedException, TimeoutException {
    		// The reply is discarded: the server returns null for this method, so there is nothing
    		// to read.
    		client.call(PowerDownMethod.notifyPowerDownDelayCancel.getMethodId(), null,TIMEOUT_MS);
    	}
    	
    	@Override
    	public synchronized void notifyPowerDownDelay2() throws RemoteException, IOException, InterruptedException, TimeoutException {
    		client.call(PowerDownMethod.notifyPowerDownDelay.getMethodId(), null,TIMEOUT_MS);
    	}
    	
    	@Override
    	public synchronized void notifyPoweredDown2() throws RemoteException,IOException, InterruptedException, TimeoutException {
    		client.call(PowerDownMethod.notifyPoweredDown.getMethodId(), null,TIMEOUT_MS);
    		
    	}
    	
    	@Override
    	public synchronized void notifyPoweredOn2() throws RemoteException,IOException, InterruptedException, TimeoutException {
    		client.call(PowerDownMethod.notifyPoweredOn.getMethodId(), null,TIMEOUT_MS);
    	}
    	
    	@Override
    	public synchronized Boolean cancelPowerDownDelayAndIsPowerOn()
    			throws RemoteException, IOException, InterruptedException, TimeoutException {
    		// Cancelling the delay and querying power happen in one round trip under one method
    		// id, so no other request from this client can fall between them. The first reply byte
    		// is decoded as in isPowerOn2.
    		byte[] r = client.call(PowerDownMethod.notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn.getMethodId(), null,TIMEOUT_MS);
    		if(r == null)
    			return null;
    		return Boolean.valueOf(r[0]!=0);
    	}
    	
    	@Override
    	public synchronized boolean attach() {
    		if(!client.isOpen())
    			return false;
    		if(client.isClosed())
    			throw new IllegalStateException();
    		if(!client.isConnected())
    			throw new IllegalStateException();
    		
    		return client.open();
    	}

    	
    	@Override
    	public synchronized boolean isAttached() {
			return client.isClosed();
		}
    	
    	@Override
    	public synchronized void release() {
    	if(client.isClosed())
    		client.close();
    }
    }
    
    /**
     * Public methods hand back null or false instead of throwing. They also synchronize on the
     * facade, so calls through the facade are serialized even across client replacements.
     */
    public static final class ScannerDelayPowerDownFacade {

		public static final String TAG = "ScannerDelayPowerDownClientFacade";
		
    	/**
    	 * Static setter used by the attach thread to publish or clear the current client. Facade
    	 * methods copy the field into a local once, so the null check and the call always act on
    	 * the same object, even if the thread swaps it.
    	 */
    	public static PowerDownDelayClient setClient(ScannerDelayPowerDownFacade facade,PowerDownDelayClient client) {
			return facade.client =  client;
		}

		public static final String SERVICE_ACTION = "Intent_Action_Senter_Service_SysEmbeded_BarcodeCooperator_BarcodeService";
    	public static final String LAUNCHER_ACTION = "Intent_Action_Senter_Broadcast_SysEmbeded_BarcodeCooperator_BarcodeServices_Launcher";
    	/**
    	 * Created lazily by getInstance and never cleared, so the attach thread started with it
    	 * lives for the process.
    	 */
    	public static ScannerDelayPowerDownFacade instance;
    	public PowerDownDelayClient client;
    	/**
    	 * Set once by startAttachThread; a second start attempt on the same facade throws
    	 * IllegalStateException.
    	 */
    	public Thread thread;

    	/**
    	 * Resolves an implicit intent to one explicit service component. It returns null when zero
    	 * or several services match. Otherwise it returns a copy of the intent with the package
    	 * and class of the single match set as its component.
    	 */
    	public static Intent resolveServiceIntent(Context context, Intent originalIntent) {
    		PackageManager pm = context.getPackageManager();
    		List<ResolveInfo> results = pm.queryIntentServices(originalIntent, 0);
    		if (results.size() != 1)
    			return null;

    		ResolveInfo info = results.get(0);
    		String pkgName = info.serviceInfo.packageName;
    		if (LogUtil.isDebugEnabled())
    			LogUtil.debug(TAG, "packageName:" + pkgName);
    		
    		String name = info.serviceInfo.name;
    		if (LogUtil.isDebugEnabled())
    			LogUtil.debug(TAG, "name:" + name);

    		ComponentName com = new ComponentName(pkgName, name);
    		Intent resultIntent = new Intent(originalIntent);
    		resultIntent.setComponent(com);
    		return resultIntent;
    	}
    	
    	/**
    	 * The first call creates the facade and starts the attach thread, which may block the
    	 * caller for up to about 100 ms while the first connection is tried. Later calls return
    	 * the same object.
    	 */
    	public static synchronized ScannerDelayPowerDownFacade getInstance() {
    		if (instance == null) {
    			instance = new ScannerDelayPowerDownFacade();
    			instance.startAttachThread();
    		}
    		return instance;
    	}

    	public static Intent serviceIntent(Context context) {
    		return resolveServiceIntent(context, new Intent(SERVICE_ACTION));
    	}

    	public static Intent launcherIntent(Context context) {
    		return resolveServiceIntent(context, new Intent(LAUNCHER_ACTION));
    	}

    	private synchronized void startAttachThread() {
    		if(thread != null)
      			throw new IllegalStateException();
    		// Signals the starting caller that the first attach attempt succeeded. It is set only
    		// on the immediate-success branch, so a client attached after retries never wakes the
    		// waiter early.
    		final AtomicBoolean tryflag = new AtomicBoolean();

    		thread = new Thread() {
    			@Override
    			public void run() {
    				// Never exits. Each cycle creates a client, attaches it, waits while it stays
    				// attached, then clears and releases it. A thrown exception ends only the
    				// current cycle.
    				while (true) {
    					PowerDownDelayClient client = PowerDownDelayClient.create();
    					try {
    						// The first attempt succeeded, so the client is published before
    						// notifyAll. The waiting starter then finds the field already set when
    						// it wakes.
    						if(client.attach()){
    							if(LogUtil.isDebugEnabled())
    								LogUtil.debug(TAG, "tryAttach: connected");
    							setClient(ScannerDelayPowerDownFacade.this,client);
    							
    							synchronized (tryflag) {
    								tryflag.set(true);
    								tryflag.notifyAll();
								}
    						}else {
    							// Retries on the same client every 1000 ms until attach returns
    							// true, and only then publishes it. An IllegalStateException from
    							// attach leaves this loop through the catch below.
    							while (!client.attach()) {
    								if (LogUtil.isDebugEnabled())
    									LogUtil.debug(TAG, "tryAttach: failed");
    								SystemClock.sleep(1000);
    							}
    							setClient(ScannerDelayPowerDownFacade.this,client);
    						}
    						
    						if (LogUtil.isDebugEnabled())
    							LogUtil.debug(TAG, "tryAttach: ok");
    						
    						// Polls once per second. The cycle continues only after isAttached
    						// returns false.
    						while (client.isAttached()) {
    							SystemClock.sleep(1000);
    						}
    						if (LogUtil.isDebugEnabled())
    							LogUtil.debug(TAG, "disattached");
    					} catch (Exception e) {

    						e.printStackTrace();
    					} finally {
    						// The field is cleared before release, so facade methods see null
    						// instead of reaching a client that is being released. The field is
    						// cleared even when this client was never published.
    						setClient(ScannerDelayPowerDownFacade.this,null);
    						client.release();
    					}
    				}
    			}
    		};
    		// Daemon status keeps this endless loop from holding the process open.
    		thread.setDaemon(true);
    		thread.start();
			if (LogUtil.isDebugEnabled())
				LogUtil.debug(TAG, "start");
			
			// give the attach thread a short moment to connect
			synchronized (tryflag) {
				// Skips the wait if the thread already attached. There is a single timed wait with
				// no loop, so the caller blocks at most about 100 ms even if notifyAll never
				// comes.
				if(!tryflag.get())
					try {
						tryflag.wait(100);
					} catch (InterruptedException e) {
						if (LogUtil.isDebugEnabled())
							e.printStackTrace();
						
						// Restores the interrupt flag that wait cleared, so the caller can still
						// see the interrupt.
						Thread.currentThread().interrupt();
					}
			}
			if (LogUtil.isDebugEnabled())
    			LogUtil.debug(TAG, "start:tried"+tryflag.get()+"  isAttached:"+(client!=null&&true));
    	}

    	/**
    	 * Returns null in four cases: no published client, a client reporting not attached, a
    	 * failed call, or an empty reply. Otherwise it returns the decoded power state.
    	 */
    	public synchronized Boolean isPowerOn4() {
    		Boolean powerOnFlag = null;
    		PowerDownDelayClient barcodeDelayPowerDownClient = client;
    		if (barcodeDelayPowerDownClient != null && barcodeDelayPowerDownClient.isAttached()) {
    			try {
    				powerOnFlag = barcodeDelayPowerDownClient.isPowerOn2();
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				// Only an IOException also releases the client. Remote, timeout and interrupt
    				// failures leave it in place for the next call.
    				barcodeDelayPowerDownClient.release();
    			}catch (InterruptedException e) {
    				if(LogUtil.isDebugEnabled())
    					e.printStackTrace();
    				// Re-sets the interrupt flag instead of swallowing the interrupt.
    				Thread.currentThread().interrupt();
    			}
				catch (TimeoutException e) {
					e.printStackTrace();
				}
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "isPowerOn:barcodeDelayPowerDownClient==null");
    		}
    		return powerOnFlag;
    	}

    	/**
    	 * Returns true whenever an attached client was present, even if the call then failed.
    	 * False means only that no usable client was found.
    	 */
    	public synchronized boolean notifyPowerDownDelay4() {
    		PowerDownDelayClient barcodeDelayPowerDownClient = client;
    		if (barcodeDelayPowerDownClient != null && barcodeDelayPowerDownClient.isAttached()) {
    			try {
    				barcodeDelayPowerDownClient.notifyPowerDownDelay2();
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				barcodeDelayPowerDownClient.release();
    			}catch (InterruptedException e) {
    				if(LogUtil.isDebugEnabled())
    					e.printStackTrace();
    				Thread.currentThread().interrupt();
    			}
				catch (TimeoutException e) {
					e.printStackTrace();
				}
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPowerDownDelay: ok");
    			return true;
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPowerDownDelay:barcodeDelayPowerDownClient==null");
    			return false;
    		}

    	}

    	/**
    	 * Same contract as notifyPowerDownDelay4: true means the request was attempted on an
    	 * attached client, not that it succeeded.
    	 */
    	public synchronized boolean cancelPowerDownDelay() {
    		PowerDownDelayClient barcodeDelayPowerDownClient= client;
    		if (barcodeDelayPowerDownClient != null && barcodeDelayPowerDownClient.isAttached()) {
    			try {
    				barcodeDelayPowerDownClient.cancelPowerDownDelay();
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				barcodeDelayPowerDownClient.release();
    			}catch (InterruptedException e) {
    				if(LogUtil.isDebugEnabled())
    					e.printStackTrace();
    				Thread.currentThread().interrupt();
    			}
				catch (TimeoutException e) {
					e.printStackTrace();
				}
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPowerDownDelayCancel: ok");
    			return true;
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPowerDownDelayCancel:barcodeDelayPowerDownClient==null");
    			return false;
    		}

    	}

    	/**
    	 * Combines cancel and power query in one request. It returns null when there is no client,
    	 * the call fails or the reply is empty.
    	 */
    	public synchronized Boolean isPowerOnAfterCancel() {
    		Boolean powerOnFlag = null;
    		PowerDownDelayClient barcodeDelayPowerDownClient = client;
    		if (barcodeDelayPowerDownClient != null && barcodeDelayPowerDownClient.isAttached()) {
    			try {
    				powerOnFlag = barcodeDelayPowerDownClient.cancelPowerDownDelayAndIsPowerOn();
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				barcodeDelayPowerDownClient.release();
    			}catch (InterruptedException e) {
    				if(LogUtil.isDebugEnabled())
    					e.printStackTrace();
    				Thread.currentThread().interrupt();
    			}
				catch (TimeoutException e) {
					e.printStackTrace();
				}

    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPowerDownDelayCancelIsPowerOnNotifyPoweredOn:" + powerOnFlag);
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPowerDownDelayCancelIsPowerOnNotifyPoweredOn:barcodeDelayPowerDownClient==null");
    		}
    		return powerOnFlag;
    	}

    	/**
    	 * Returns true once the call is attempted on an attached client. Exceptions are logged,
    	 * and an IOException also releases the client.
    	 */
    	public synchronized boolean notifyPoweredDown4() {
    		PowerDownDelayClient barcodeDelayPowerDownClient = client;
    		if (barcodeDelayPowerDownClient != null &&  barcodeDelayPowerDownClient.isAttached()) {
    			try {
    				barcodeDelayPowerDownClient.notifyPoweredDown2();
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				barcodeDelayPowerDownClient.release();
    			}catch (InterruptedException e) {
    				if(LogUtil.isDebugEnabled())
    					e.printStackTrace();
    				Thread.currentThread().interrupt();
    			}
				catch (TimeoutException e) {
					e.printStackTrace();
				}

    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPoweredDown: ok");
    			return true;
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPoweredDown:barcodeDelayPowerDownClient==null");
    			return false;
    		}
    	}

    	/**
    	 * Same pattern as notifyPoweredDown4, sending the notifyPoweredOn method id.
    	 */
    	public synchronized boolean notifyPoweredOn4() {
    		PowerDownDelayClient barcodeDelayPowerDownClient = client;
    		if (barcodeDelayPowerDownClient != null && barcodeDelayPowerDownClient.isAttached()) {
    			try {
    				barcodeDelayPowerDownClient.notifyPoweredOn2();
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				barcodeDelayPowerDownClient.release();
    			}catch (InterruptedException e) {
    				if(LogUtil.isDebugEnabled())
    					e.printStackTrace();
    				Thread.currentThread().interrupt();
    			}
				catch (TimeoutException e) {
					e.printStackTrace();
				}
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPoweredOn: ok");
    			return true;
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "notifyPoweredOn:barcodeDelayPowerDownClient==null");
    			return false;
    		}

    	}

    	/**
    	 * Returns the value the server replied with, decoded from 4 bytes. The result is null if
    	 * there is no client, the call failed, or the reply was empty.
    	 */
    	public synchronized Integer setPowerDownDelayTimeByMs4(int powerDownTimeByMs) {
    		Integer res = null;
    		PowerDownDelayClient barcodeDelayPowerDownClient = client;
    		if (barcodeDelayPowerDownClient != null && barcodeDelayPowerDownClient.isAttached()) {
    			try {
    				res = barcodeDelayPowerDownClient.setPowerDownDelayTimeByMs2(powerDownTimeByMs);
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				barcodeDelayPowerDownClient.release();
    			}catch (InterruptedException e) {
    				if(LogUtil.isDebugEnabled())
    					e.printStackTrace();
    				Thread.currentThread().interrupt();
    			}
				catch (TimeoutException e) {
					e.printStackTrace();
				}
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "setPowerDownDelayTimeByMs: para:" + powerDownTimeByMs+" result:"+res);
    			return res;
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "setPowerDownDelayTimeByMs:barcodeDelayPowerDownClient==null");
    			return null;
    		}
    	}
    	
    	/**
    	 * Always queries with mask 1. The server passes it to its callback as Integer 1.
    	 */
    	public synchronized Integer getVersion(){
    		Integer res = null;
    		PowerDownDelayClient client = this.client;
    		if (client != null && client.isAttached()) {
    			try {
    				res = client.getVersion(1);
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    				client.release();
    			} catch (InterruptedException e1) {
    				if(LogUtil.isDebugEnabled())
    					e1.printStackTrace();
    				Thread.currentThread().interrupt();
    			} catch (TimeoutException e1) {
    				e1.printStackTrace();
				}
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "version:" + res);
    			return res;
    		} else {
    			if (LogUtil.isDebugEnabled())
    				LogUtil.debug(TAG, "version:barcodeDelayPowerDownClient==null");
    			return null;
    		}
    	}
    	
    }
    



	/**
	 * Server contract: attach starts listening on POWER_PACKAGE and detach stops it. Requests are
	 * answered by a callback supplied at creation.
	 */
	public static abstract class  PowerDownDelayServer {
		
		/**
		 * Each method is invoked from the server's request handler for one PowerDownMethod. A null
		 * return becomes an empty reply, which the client turns into null.
		 */
		public static abstract class PowerDownDelayServerCallback {
			/**
			 * 
			 * @param mask 4 bytes
			 * @return 4-bytes number
			 */
			public abstract Integer getVersion(Integer mask);
			public abstract Boolean isPowerOn3();
			public abstract void notifyPowerDownDelay3();
			public abstract void cancelPowerDownDelay();
			public abstract Boolean cancelPowerDownDelayAndIsPowerOn();
			public abstract void notifyPoweredDown3();
			public abstract void notifyPoweredOn3();
			public abstract Integer setPowerDownDelayTimeByMs3(Integer indata);
		}
		public abstract void attach() throws IOException;
		public abstract void detach();

		public static PowerDownDelayServer create(final PowerDownDelayServerCallback callback){
			return new PowerDownDelayServerImpl(callback);
		}
	}
		
		
	public static class PowerDownDelayServerImpl extends PowerDownDelayServer{
		public static final String TAG = "BarcodeDelayPowerDownServerConcreate";
		public final PowerDownDelayServer.PowerDownDelayServerCallback callback;
		/**
		 * A null callback is rejected here. The request listener reads callback only when a
		 * request arrives, so it always sees the value assigned in this constructor.
		 */
		public PowerDownDelayServerImpl(PowerDownDelayServer.PowerDownDelayServerCallback callback) {
			if(callback == null)
				throw new IllegalArgumentException();
			this.callback = callback;
		}
		
		
		
		/**
		 * Created in the field initializer, one session server per instance. The listener maps
		 * every request to a callback call and encodes the result back into bytes.
		 */
		public LpcProtocol.ISessionClient server = LpcProtocol.ISessionClient.create(POWER_PACKAGE, new LpcProtocol.ISessionClient.ClientListener() {
			
			@Override
			public void onOpened(int clientId) {
				if (LogUtil.isDebugEnabled())
					LogUtil.debug(TAG, "onClientLeaving:" + clientId);
			}
			
			@Override
			public void onClosed(int clientId) {
				if (LogUtil.isDebugEnabled())
					LogUtil.debug(TAG, "onNewClientAccepted:" + clientId);
			}
			
			@Override
			public byte[] handleRequest(int clientId, int methodId, byte[] indata) {
				// An id outside the enum yields null and an empty reply, without reaching the
				// callback.
				PowerDownMethod method = PowerDownMethod.fromId(methodId);
				Integer intResult;
				if(method == null)
					return null;
				switch (method) {
				case version:
					// A request without payload passes a null mask to the callback. Otherwise the
					// 4 bytes are decoded with bytesToInt.
					intResult = callback.getVersion((indata!=null)?Integer.valueOf(CommandTransceiver.ByteUtils.bytesToInt(indata)):null);
					return (intResult==null)?null:CommandTransceiver.ByteUtils.longToBytesReversed(intResult.intValue(), 4);
				case isPowerOn:
					Boolean boolResult = callback.isPowerOn3();
					// new byte[1] is zero-filled, so false is sent as {0} and true as {1}. The
					// client treats any nonzero first byte as true.
					return (boolResult==null)?null:(boolResult?new byte[]{1}:new byte[1]);
				case notifyPoweredOn:
					// The notify and cancel cases return null because the client discards these
					// replies.
					callback.notifyPoweredOn3();
					return null;
				case notifyPoweredDown:
					callback.notifyPoweredDown3();
					return null;
				case notifyPowerDownDelay:
					callback.notifyPowerDownDelay3();
					return null;
				case notifyPowerDownDelayCancel:
					callback.cancelPowerDownDelay();
					return null;
				case notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:
					boolResult = callback.cancelPowerDownDelayAndIsPowerOn();
					return (boolResult==null)?null:(boolResult?new byte[]{1}:new byte[1]);
				case setPowerDownDelayTimeByMs:
					// Decodes the requested delay the same way as the version mask and returns the
					// callback's Integer encoded as 4 bytes.
					intResult = callback.setPowerDownDelayTimeByMs3((indata!=null)?Integer.valueOf(CommandTransceiver.ByteUtils.bytesToInt(indata)):null);
					return ((intResult==null)?null:CommandTransceiver.ByteUtils.longToBytesReversed(intResult.intValue(), 4));
				// Reached only by a constant without its own case; all eight current constants are
				// handled above.
				default:
					return null;
				}
			}
		});
		@Override
		public void attach() throws IOException {
			if(server.isOpen())
				throw new IllegalStateException();
			if(!server.isClosed())
				throw new IllegalStateException();
			server.start();
		}
		
		@Override
		public void detach() {
			if(server.isOpen())
			server.close();
		}
	}



}
