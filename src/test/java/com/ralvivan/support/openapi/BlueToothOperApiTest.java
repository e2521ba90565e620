/*
 * Covers BlueToothOperApi's adapter switching and both ways of reaching the module. In the first,
 * the SDK connects by MAC address over an RFCOMM socket. In the second, ModuleLink hands it an
 * already connected socket, and a SocketStateSpy hears when the link drops. Each test brings up
 * its own module and stops it at the end.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.BluetoothConnection;
import com.ralvivan.standin.SuperModuleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlueToothOperApiTest {
    /**
     * The address is only used to look up the remote device and its socket; the module attached to
     * that socket answers what the SDK sends.
     */
    private static final String MODULE_MAC = "00:05:29:6A:10:01";

    @Test
    public void turnOnAsksTheUserOnlyWhenTheAdapterIsOffAndTurnOffDisablesIt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        shadowOf(adapter).setEnabled(false);
        // With the adapter off, turnOnBluetooth returns true and starts the system enable request
        // for a result. Once the adapter is enabled, the same call returns false.
        assertTrue(BlueToothOperApi.turnOnBluetooth(activity));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        shadowOf(adapter).setEnabled(true);
        assertFalse(BlueToothOperApi.turnOnBluetooth(activity));

        BlueToothOperApi.turnOffBluetooth();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void connectByAddressReportsStatesAndCarriesFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted to the application before the connection attempt is made.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // the socket the SDK will open to this address; the stand-in module sits at its far end
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MODULE_MAC)
                .createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
        // standInOn starts a SuperModuleStandIn that reads from and writes to this socket's shadow
        // streams.
        SuperModuleStandIn module = ModuleLink.standInOn(socket);

        // A blocking queue lets each expected state be awaited in order with a timeout, because
        // the callbacks arrive on another thread.
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        BlueToothOperApi.connectBlueTooth(MODULE_MAC, new BlueToothOperApi.BTStateCallback() {
            @Override
            public void onBlueToothDisconnected() {
                states.add("disconnected");
            }

            @Override
            public void onBlueToothConnecting() {
                states.add("connecting");
            }

            @Override
            public void onBlueToothConnected() {
                states.add("connected");
            }
        });
        // The states must come in this order, connecting and then connected, each within 3
        // seconds.
        assertEquals("connecting", states.poll(3, TimeUnit.SECONDS));
        assertEquals("connected", states.poll(3, TimeUnit.SECONDS));

        module.functionCount = 4;
        // A function-count query makes a round trip over the new connection, which shows frames
        // flow in both directions.
        assertEquals(4, FunctionRegisterApi.askFrontDeskFuction());

        BlueToothOperApi.disconnectBlueTooth(MODULE_MAC);
        assertEquals("disconnected", states.poll(3, TimeUnit.SECONDS));
        // This module was not opened through ModuleLink, so nothing else stops it; it is stopped
        // here by hand.
        module.stop();
    }

    @Test
    public void socketSpyHearsWhenTheModuleGoesAway() throws Exception {
        final CountDownLatch lost = new CountDownLatch(1);
        ModuleLink link = ModuleLink.open(new BlueToothOperApi.SocketStateSpy() {
            @Override
            public void onSoketException() {
                lost.countDown();
            }
        });
        // The module reports 3 when functionCount is left unset, and the query shows the link
        // works before it is cut.
        assertEquals(3, FunctionRegisterApi.askFrontDeskFuction());
        link.module.stop();
        // Stopping the module breaks the SDK's connection, which the SDK reports through
        // onSoketException; the latch waits up to 4 seconds for that call.
        assertTrue(lost.await(4, TimeUnit.SECONDS));
        link.close();
    }
}
