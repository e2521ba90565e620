package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;

import com.ralvivan.standin.SuperModuleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's example: a host app opens the Bluetooth link to the super module, initializes the
 * module, reads its property report and destroys it. The module here is the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleTest {

    @Test
    public void initReadPropertyDestroy() throws Exception {
        // 1. The link: the host app's connected SPP socket to the module.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        socket.connect();
        SuperModuleStandIn module = ModuleLink.standInOn(socket);
        BlueToothOperApi.createBtSocketChannel(socket, new BlueToothOperApi.SocketStateSpy() {
            @Override
            public void onSoketException() {
            }
        });

        // 2. Init: power the module on; its property report arrives on the callback.
        final BlockingQueue<SuperModuleOpenApi.SuperModuleProperty> properties = new ArrayBlockingQueue<>(1);
        final CountDownLatch poweredOff = new CountDownLatch(1);
        SuperModuleOpenApi.ModuleInitUiCallback callback = new SuperModuleOpenApi.ModuleInitUiCallback() {
            @Override
            public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty property) {
                properties.add(property);
            }

            @Override
            public void reportState(int errState, String errDetail) {
            }

            @Override
            public void powerOffReport() {
                poweredOff.countDown();
            }
        };
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.Banan113BTProgress, callback);

        // 3. Read the module's property.
        SuperModuleOpenApi.SuperModuleProperty property = properties.poll(5, TimeUnit.SECONDS);
        assertEquals("00:05:29:6A:10:01", property.getSpeedModuleMac());
        assertEquals("V2.1.7", property.getSpeedModuleSoftVersion());
        assertEquals("SuperModule-1001", property.getModuleApSSid());

        // 4. Destroy: power the module off.
        SuperModuleOpenApi.destroySuperModlue(callback);
        assertTrue(poweredOff.await(5, TimeUnit.SECONDS));
        assertTrue(!module.poweredOn);

        BlueToothOperApi.destroyBtSocketStream();
        module.stop();
    }
}
