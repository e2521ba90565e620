/*
 * Runs QingCheckManager's check sequence against the module on a ModuleLink that setUp opens and
 * tearDown closes. The callback pushes state codes and check results into blocking queues, and
 * each step polls them with a five-second limit, so a missing event fails as a mismatch against
 * null instead of hanging. The main test expects 0xA1 after checkAsync, then 0xA5 and the module's
 * result after performCheck, then 0xA3 after awaitCheckResult with the module's check power off.
 * The other two tests expect 0xA2 when the socket's output is closed or the module is unpowered.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.QingCheckManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The module's check over the Bluetooth link: power on, run, result, power off. */
@RunWith(RobolectricTestRunner.class)
public class QingCheckManagerTest {
    private ModuleLink link;
    /**
     * Blocking queues keep arrival order, so each poll checks the next state in sequence rather
     * than any state.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private final QingCheckApi.QingCheckResultCallback callback = new QingCheckApi.QingCheckResultCallback() {
        @Override
        public void onRevState(int state, String message) {
            states.add(state);
        }

        @Override
        public void onRevQingChececkState(int result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void checkPowersOnRunsReportsAndPowersOff() throws Exception {
        link.module.poweredOn = true;   // the module's init has powered it
        // The value the module reports as its check result must arrive unchanged on
        // onRevQingChececkState, here 7.
        link.module.checkResult = 7;
        QingCheckManager manager = new QingCheckManager();

        assertTrue(manager.checkAsync(callback));
        assertEquals(Integer.valueOf(0xA1), states.poll(5, TimeUnit.SECONDS));
        assertTrue(manager.performCheck());
        assertEquals(Integer.valueOf(0xA5), states.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(7), results.poll(5, TimeUnit.SECONDS));
        // The acknowledgement flag is set on the module's side at its own pace, so it is polled
        // rather than read once.
        assertTrue(ModuleLink.eventually(() -> link.module.checkAcknowledged));

        assertTrue(manager.awaitCheckResult());
        assertEquals(Integer.valueOf(0xA3), states.poll(5, TimeUnit.SECONDS));
        // Whatever awaitCheckResult does must leave the module's check power off.
        assertFalse(link.module.checkPowered);
    }

    @Test
    public void aBrokenLinkFailsThePowerOn() throws Exception {
        // Closing the shadow socket's output sink makes writes to the module fail. checkAsync
        // still returns true, and the failure comes back only as state 0xA2.
        ShadowBluetoothSocket shadow = Shadow.extract(link.socket);
        shadow.getOutputStreamSink().close();
        assertTrue(new QingCheckManager().checkAsync(callback));
        assertEquals(Integer.valueOf(0xA2), states.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void unpoweredModuleRefusesPowerOn() throws Exception {
        // poweredOn is never set here, so the module stays unpowered. The return value is not
        // checked, only the 0xA2 state.
        new QingCheckManager().checkAsync(callback);
        assertEquals(Integer.valueOf(0xA2), states.poll(5, TimeUnit.SECONDS));
    }
}
