/*
 * Checks SpeedTestController's dial test on a module that setUp initialises with SpeedProcess over
 * a ModuleLink. The callback turns each code and message into "code:message" in a queue, and
 * next() takes one entry or fails. One test makes four startTest calls in order with the same
 * mutated params object: a start, a repeat while running, a wrong password and an empty password.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralvivan.SpeedTestController;
import com.ralvivan.standin.SuperModuleStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dial test: network config on the module, then the dial order. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestControllerTest {

    private ModuleLink link;
    private SuperModuleStandIn module;
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
        module = link.module;
        module.poweredOn = true;   // the speed process sends no power frame on the link
        link.initModule(SuperModuleConst.ProcessEnum.SpeedProcess);
    }

    @After
    public void tearDown() {
        link.close();
    }

    /**
     * Waits ten seconds at most. The "no result" message makes a missing callback clear, instead
     * of an assertEquals mismatch against null.
     */
    private String next() throws InterruptedException {
        String r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        return r;
    }

    @Test
    public void dialTestStartsOnceTheNetworkIsUpAndCodesTellBusyFailAndBadParams() throws Exception {
        SpeedTestController.NetParams params = new SpeedTestController.NetParams();
        params.netType = 2;
        params.account = "pppoe01";
        params.password = "pw0001";
        params.taskId = "task-7";
        // The code and message are joined with a colon, so the assertions compare both together.
        SpeedTestController.ResultCallback callback = (code, msg) -> results.add(code + ":" + msg);
        SpeedTestController controller = SpeedTestController.getInstance();

        controller.startTest(params, callback);
        // Code 16 with "dial test started successfully", and the task id must have reached the
        // module.
        assertEquals("16:拨测开启成功", next());
        assertEquals("task-7", module.dialTaskId);
        controller.startTest(params, callback);
        // A second start while the first is running gives 18, "dial test currently in progress".
        assertEquals("18:当前正在拨测中", next());
        // The controller's priority must read 0x20 after these two starts.
        assertEquals(0x20, controller.getPriority());

        params.password = "wrong";
        controller.startTest(params, callback);
        // A wrong password gives 115, "network configuration failed".
        assertEquals("115:网络配置失败", next());
        params.password = "";
        controller.startTest(params, callback);
        // An empty password gives a different code, 228, "parameter error", and no network
        // failure.
        assertEquals("228:参数异常", next());
    }
}
