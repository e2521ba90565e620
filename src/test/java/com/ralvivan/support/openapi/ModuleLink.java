package com.ralvivan.support.openapi;

import android.bluetooth.BluetoothSocket;

import com.ralvivan.standin.SuperModuleStandIn;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * Test wiring: a connected Robolectric Bluetooth socket whose far end is the stand-in super
 * module, handed to the SDK as a host app does (BlueToothOperApi.createBtSocketChannel).
 */
final class ModuleLink {
    final BluetoothSocket socket;
    final SuperModuleStandIn module;

    private ModuleLink(BluetoothSocket socket, SuperModuleStandIn module) {
        this.socket = socket;
        this.module = module;
    }

    static ModuleLink open(BlueToothOperApi.SocketStateSpy spy) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        socket.connect();
        ModuleLink link = new ModuleLink(socket, standInOn(socket));
        BlueToothOperApi.createBtSocketChannel(socket, spy);
        return link;
    }

    static SuperModuleStandIn standInOn(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        return new SuperModuleStandIn(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()).start();
    }

    void close() {
        BlueToothOperApi.destroyBtSocketStream();
        module.stop();
    }

    /** Inits the module as a host app does and waits for its property report and its time sync. */
    void initModule(SuperModuleConst.ProcessEnum process) throws InterruptedException {
        java.util.concurrent.CountDownLatch property = new java.util.concurrent.CountDownLatch(1);
        SuperModuleOpenApi.iniSuperModlue(process, new SuperModuleOpenApi.ModuleInitUiCallback() {
            @Override
            public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty p) {
                property.countDown();
            }

            @Override
            public void reportState(int errState, String errDetail) {
            }

            @Override
            public void powerOffReport() {
            }
        });
        org.junit.Assert.assertTrue("no property report", property.await(10, java.util.concurrent.TimeUnit.SECONDS));
        org.junit.Assert.assertTrue(eventually(() -> module.syncedTime != null));
    }

    static BlueToothOperApi.SocketStateSpy quietSpy() {
        return new BlueToothOperApi.SocketStateSpy() {
            @Override
            public void onSoketException() {
            }
        };
    }

    /** Waits up to 3 s for a condition that another thread makes true. */
    static boolean eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }
}
