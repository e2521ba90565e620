/*
 * Implements BlockingGate by sending a power command over BluetoothChannel.writeSync with a 1000
 * timeout and decoding the reply through the static transport parser. isAvailable sends
 * LookforPowerOff and isFinished sends LookforPowerOn, and an IOException makes either return
 * false. The constructor calls init, which replaces the parser shared by all instances.
 */
package com.ralvivan;

import android.util.Log;

import java.io.IOException;

public class LookForManager implements BlockingGate {

	public static NotifyChannel transport;
	public static String TAG = "LookForManager";
	public LookForManager() {
		init();
	}
	@Override
	public boolean isAvailable() throws InterruptedException {
		boolean opcd=false;
		byte[] n =BarCodeCommands.LookforPowerOff.build();
		try {
		 byte[] result = BluetoothChannel.writeSync(n, 1000);
		 Log.e(TAG, "寻迹断电");
		 opcd = (boolean) transport.decode(result);
		} catch (IOException e) {	
			e.printStackTrace();
		}
		return opcd;
	}
	@Override
	public boolean isFinished() throws InterruptedException {
		boolean opcd=false;
		byte[] n =BarCodeCommands.LookforPowerOn.build();
		try {
		 byte[] result = BluetoothChannel.writeSync(n, 1000);
		 Log.e(TAG, "循迹上电");
		 opcd = (boolean) transport.decode(result);
		} catch (IOException e) {	
			e.printStackTrace();
		}
		return opcd;
	}
	@Override
	public void init() {
		transport = new ProtocolLookforParser();
	}
}
