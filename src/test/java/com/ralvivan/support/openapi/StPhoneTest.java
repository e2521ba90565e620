/*
 * Tests StPhone against a telephone board linked at a port file under a temporary FileUtil.root,
 * covering init, dialing, ring reporting and shutdown. setUp creates the control and sdk
 * directories, clears the DeviceController singleton and overrides pt.label before building the
 * port path from the model name. tearDown reverses each step, so every test starts with a new root
 * and a new controller. The pin helper reads the control files the phone writes, so a test can
 * check power and mode switches.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.shadows.ShadowLocalServerSocket;
import com.ralvivan.standin.TelephoneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalServerSocket.class)
public class StPhoneTest {
    private TelephoneStandIn board;
    private File port;
    private StPhone phone;

    @Before
    public void setUp() throws Exception {
        // FileUtil.root is static and shared, so each test gets its own temporary directory and
        // pin files cannot carry over between tests.
        FileUtil.root = Files.createTempDirectory("phone").toString();
        new File(FileUtil.root, "sys/senter_ctrl").mkdirs();
        new File(FileUtil.root, "data2/sdk").mkdirs();
        new File(FileUtil.root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
        // Clearing the singleton makes getInstance below build a new controller rather than reuse
        // one from an earlier test.
        DeviceController.instance = null;
        ShadowSystemProperties.override("pt.label", "ST-P009");
        board = new TelephoneStandIn();
        // The port path is the root string followed directly by the model name; no separator is
        // added here.
        port = new File(FileUtil.root + DeviceController.getInstance().getModelName());
        board.linkAs(port);
        phone = new StPhone(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The phone is shut down first, then the board is closed, and only then is the port file
        // removed.
        phone.unInitPhone();
        board.close();
        port.delete();
        DeviceController.instance = null;
        FileUtil.root = "";
    }

    /**
     * Returns the content of a control file, e.g. pin("5in1_en") is "1" after initPhone and "0"
     * after unInitPhone.
     */
    private static String pin(String name) {
        return FileUtil.readFile("/sys/senter_ctrl/" + name);
    }

    @Test
    public void dialsAndHearsTheRingOnTheLine() throws Exception {
        // A successful init puts the board into phone mode and raises 5in1_en.
        assertTrue(phone.initPhone());
        assertTrue(board.phoneMode);
        assertEquals("1", pin("5in1_en"));

        // The line goes off hook before any digit; keys 1, 0 and # then arrive at the board as
        // "10#", and going on hook clears offHook.
        assertTrue(phone.dial(StPhone.KEY_OFF_HOOK));
        assertTrue(phone.dial(StPhone.KEY_1) && phone.dial(StPhone.KEY_0) && phone.dial(StPhone.KEY_POUND));
        assertEquals("10#", board.dialled);
        assertTrue(phone.dial(StPhone.KEY_ON_HOOK));
        assertFalse(board.offHook);

        // Ring states arrive on another thread, so they go into a blocking queue and each poll
        // waits up to 5 s: 1 when ringing starts, 0 when it ends.
        LinkedBlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        phone.setRingListener(states::add);
        board.ring();
        assertEquals(Integer.valueOf(1), states.poll(5, TimeUnit.SECONDS));
        board.ringEnd();
        assertEquals(Integer.valueOf(0), states.poll(5, TimeUnit.SECONDS));
        // The board counts the ring acknowledgement asynchronously, so the test waits up to 5 s of
        // real time before asserting exactly one.
        long end = System.currentTimeMillis() + 5000;
        while (board.ringAcks == 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(1, board.ringAcks);

        // tearDown calls unInitPhone again, so a second call on an already uninitialised phone
        // also runs.
        phone.unInitPhone();
        assertFalse(board.phoneMode);
        assertEquals("0", pin("5in1_en"));
    }

    /** A digit on-hook gets no echo: each of the three tries times out on the (fake) clock. */
    @Test
    public void digitOnHookAndUnknownKeyAreRefused() throws Exception {
        assertTrue(phone.initPhone());
        // dial blocks while it waits for an echo, so it runs on its own thread; each round moves
        // Robolectric's clock 100 ms and sleeps 10 ms real time so the dialing thread can make
        // progress.
        FutureTask<Boolean> task = new FutureTask<>(() -> phone.dial(StPhone.KEY_5));
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse(task.get());
        // 99 matches no KEY_ constant and is refused; neither refused key reached board.dialled.
        assertFalse(phone.dial(99));
        assertEquals("", board.dialled);
    }

    @Test
    public void initFailsAndPowersOffWithoutTheBoard() {
        // With the port file and its parent removed, initPhone finds no board, returns false and
        // leaves adsl_en at "0".
        port.delete();
        port.getParentFile().delete();
        assertFalse(phone.initPhone());
        assertEquals("0", pin("adsl_en"));
    }
}
