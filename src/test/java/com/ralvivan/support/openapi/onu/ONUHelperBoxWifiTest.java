/*
 * Runs ONUHelper on the BoxWifi platform over a real loopback TCP connection. A background thread
 * retries connecting to the chosen port for up to 20 seconds; on success it starts
 * SuperModuleStandIn on the socket streams and attaches OnuStandIn. Meanwhile the test thread
 * creates the channel, then joins that thread before it powers on, inits for GPON, reads the
 * received optical power and destroys.
 */
package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.BoxController;
import com.ralvivan.BluetoothOnuHelper;
import com.ralvivan.PonSession;
import com.ralvivan.WifiBoxConnection;
import com.ralvivan.WifiBoxPdaManager;
import com.ralvivan.standin.OnuStandIn;
import com.ralvivan.standin.SuperModuleStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * ONUHelper on the BoxWifi platform: the box stand-in connects as a TCP client to the handheld's
 * server on 127.0.0.1:WifiBoxPdaManager.port and relays the ONU stand-in's shell.
 */
@RunWith(RobolectricTestRunner.class)
public class ONUHelperBoxWifiTest {
    /**
     * Assigned on the boxLink thread and read by tearDown on the test thread, hence volatile.
     */
    private volatile SuperModuleStandIn box;
    private final OnuStandIn onu = new OnuStandIn();
    private ONUHelper helper;

    @After
    public void tearDown() {
        if (helper != null) {
            helper.destroyChannel();
        }
        if (box != null) {
            box.stop();
        }
    }

    @Test
    public void theBoxOverWifiCarriesTheOnuShell() throws Exception {
        // The port is found by binding port 0 and closing the socket, then stored in the static
        // field the helper listens on.
        try (ServerSocket free = new ServerSocket(0)) {
            WifiBoxPdaManager.port = free.getLocalPort();
        }
        // Static singletons are cleared so getInstance builds a new helper and connection. The
        // timeouts are shortened (milliseconds) so a failing step ends quickly.
        ONUHelper.singleton = null;
        WifiBoxConnection.instance = null;
        BluetoothOnuHelper.deviceInfoTimeoutMillis = 2000;
        BoxController.replyTimeoutMillis = 2000;
        PonSession.probeTimeoutMillis = 1500;
        // An IOException means nothing is listening yet, so the thread sleeps 20 ms and retries.
        // An interrupt, or 20 seconds without a connection, ends the thread with box still null,
        // and the later asserts fail.
        Thread boxLink = new Thread(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                try {
                    Socket s = new Socket("127.0.0.1", WifiBoxPdaManager.port);
                    box = new SuperModuleStandIn(s.getInputStream(), s.getOutputStream()).start();
                    onu.attachTo(box);
                    return;
                } catch (IOException notListeningYet) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        boxLink.start();
        helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxWifi);
        assertTrue(helper.createChannel());
        // Joining after createChannel ensures the box and ONU are attached before powerOn, and
        // makes the box field written on that thread visible here.
        boxLink.join();

        assertTrue(helper.powerOn());
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
        onu.fiberLossDb = 20.0;
        // fiberLossDb is set just before the read, and -17.7 is expected within 0.001.
        assertEquals(-17.7, Double.parseDouble(helper.getConfigure().getOpticalPower().getRxPower()), 0.001);
        assertTrue(helper.destroy());
        assertFalse(onu.powered);
    }
}
