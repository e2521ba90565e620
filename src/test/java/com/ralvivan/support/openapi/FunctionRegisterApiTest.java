/*
 * Exercises FunctionRegisterApi's queries and heartbeat against the module over a ModuleLink,
 * along with the two module managers that interpret the function code. The heartbeat tests step
 * Robolectric's main looper by hand, because beats are scheduled on it, while the module answers
 * on its own thread. ModuleLink.eventually bridges the two. tearDown disables the heartbeat before
 * closing the link, so no beat is left running after a test.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralvivan.HeartBeatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunctionRegisterApiTest {
    private ModuleLink link;

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
    }

    @After
    public void tearDown() {
        FunctionRegisterApi.heartBeat(false);
        link.close();
    }

    @Test
    public void heartBeatBeatsWhileTheModuleAnswersAndStopsWhenDisabled() throws Exception {
        FunctionRegisterApi.heartBeat(true);
        // Advancing the main looper by 2 seconds is enough for the first beat to fire, and the
        // module counts it in heartBeats.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ModuleLink.eventually(() -> link.module.heartBeats == 1));
        // the module's answer schedules the next beat a minute later
        assertTrue(ModuleLink.eventually(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0));
        // Idling the looper for a full minute releases the beat that the module's answer
        // scheduled, which gives the second count.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(ModuleLink.eventually(() -> link.module.heartBeats == 2));
        assertTrue(ModuleLink.eventually(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0));

        FunctionRegisterApi.heartBeat(false);
        // After disabling, two more minutes of looper time plus a short real sleep for the module
        // thread still leave the count at 2.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(2, link.module.heartBeats);
    }

    @Test
    public void aBeatThatCannotBeSentStillSchedulesTheNext() throws Exception {
        ShadowBluetoothSocket shadow = Shadow.extract(link.socket);
        // Closing the shadow output sink makes every write from the SDK fail, so this beat never
        // reaches the module.
        shadow.getOutputStreamSink().close();
        FunctionRegisterApi.heartBeat(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Even though the send failed, the handler still holds the next heartbeat message.
        assertTrue(HeartBeatManager.handler.hasMessages(HeartBeatManager.getWhat()));
    }

    @Test
    public void askFrontDeskFuctionReadsCountAndWaveLengthGroup() throws Exception {
        link.module.functionCount = 5;
        link.module.waveLengthGroupType = 3;
        assertEquals(5, FunctionRegisterApi.askFrontDeskFuction());
        // The same query also stores the module's wavelength group in PonTestOpenApi's static
        // field.
        assertEquals(3, PonTestOpenApi.waveLengthGroupType);
    }

    @Test
    public void silentModuleGivesTheDefaultCount31() throws Exception {
        link.module.silent = true;
        // With no reply, the function count falls back to 31.
        assertEquals(31, FunctionRegisterApi.askFrontDeskFuction());
    }

    @Test
    public void switchQingHeFunctionTurnsItOnAndOff() throws Exception {
        assertTrue(FunctionRegisterApi.switchQingHeFunction(1));
        assertTrue(link.module.qingHeCha);
        assertTrue(FunctionRegisterApi.switchQingHeFunction(0));
        assertFalse(link.module.qingHeCha);
    }

    @Test
    public void registerNoAndClipPower() throws Exception {
        // The function code and clip values set on the module are read back unchanged, and
        // getRegisterNo returns the whole code as a long.
        link.module.functionCode = 0x20001001L;
        link.module.clipPower = 0x0E42;
        link.module.clipVersion = 7;
        assertEquals(0x20001001L, FunctionRegisterApi.getRegisterNo());
        FunctionRegisterApi.ClipPropertyBean clip = FunctionRegisterApi.getClipPower();
        assertEquals(0x0E42, clip.clipPower);
        assertEquals(7, clip.version);
    }

    @Test
    public void checkCurrentFunctionIsUsableFollowsTheFunctionCode() throws Exception {
        link.module.functionCode = 0x00800021L;   // A, S and N
        // checkCurrentFunctionIsUsable returns 0 for a function whose bit is set in the code and 1
        // for one whose bit is not set.
        assertEquals(0, FunctionRegisterApi.checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType.A));
        assertEquals(1, FunctionRegisterApi.checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType.B));

        link.module.functionCount = 32;            // only N can be queried now
        // A result of -1 marks a function that cannot be queried at this function count.
        assertEquals(-1, FunctionRegisterApi.checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType.A));
        assertEquals(0, FunctionRegisterApi.checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType.N));
    }

    @Test
    public void moduleManagersReadTheFunctionCode() throws Exception {
        link.module.functionCode = 0x00800004L;   // G and N
        FunctionRegisterApi.IStModuleManager manager = FunctionRegisterApi.getInstance();
        // reloadConfig is called after functionCode is changed, so the manager reads the new code
        // from the module.
        manager.reloadConfig();
        assertEquals(0x00800004L, manager.getFunctionsCode());
        assertTrue(manager.isHaveModule(FunctionRegisterApi.IStModuleManager.STModuleType.G));
        assertFalse(manager.isHaveModule(FunctionRegisterApi.IStModuleManager.STModuleType.A));

        // StModuleManager reports the pt.label system property as its special code.
        ShadowSystemProperties.override("pt.label", "ST-P006");
        StModuleManager.IStModuleManager stManager = StModuleManager.getInstance();
        link.module.functionCode = 0x20000000L;   // P, StModuleManager's Pon2
        // reloadConfig runs again after the code change. Only one bit is set, so Pon1 and G stay
        // absent.
        stManager.reloadConfig();
        assertEquals("ST-P006", stManager.getSpecialCode());
        assertTrue(stManager.isHaveModule(StModuleManager.IStModuleManager.STModuleType.Pon2));
        assertFalse(stManager.isHaveModule(StModuleManager.IStModuleManager.STModuleType.Pon1));
        assertFalse(stManager.isHaveModule(StModuleManager.IStModuleManager.STModuleType.G));
    }
}
