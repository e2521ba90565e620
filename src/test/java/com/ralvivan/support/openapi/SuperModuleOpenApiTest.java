/*
 * Tests SuperModuleOpenApi init and destroy through ModuleLink, covering checksum handling,
 * timeouts, the older protocol, firmware updates and per-process behaviour. The callback puts
 * property objects, Integer error codes and the string "powerOff" into one queue, so each test
 * tells reports apart by type and value. initModule waits for the property report and then for the
 * module to record a time sync, which lets a test read the module state right after init.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.WifiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SuperModuleOpenApiTest {
    private ModuleLink link;
    private final BlockingQueue<Object> reports = new LinkedBlockingQueue<>();
    /**
     * The queue holds mixed types: a SuperModuleProperty, an Integer state or the string
     * "powerOff".
     */
    private final SuperModuleOpenApi.ModuleInitUiCallback callback = new SuperModuleOpenApi.ModuleInitUiCallback() {
        @Override
        public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty property) {
            reports.add(property);
        }

        @Override
        public void reportState(int errState, String errDetail) {
            reports.add(errState);
        }

        @Override
        public void powerOffReport() {
            reports.add("powerOff");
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

    /** Inits the module and waits for the whole init: the property report, then the time sync. */
    private SuperModuleOpenApi.SuperModuleProperty initModule(SuperModuleConst.ProcessEnum process) throws Exception {
        // The poll returns null after 5 s without a report, and the cast then returns null as
        // well; the time sync is awaited only after the property has arrived.
        SuperModuleOpenApi.iniSuperModlue(process, callback);
        Object property = reports.poll(5, TimeUnit.SECONDS);
        assertTrue(ModuleLink.eventually(() -> link.module.syncedTime != null));
        return (SuperModuleOpenApi.SuperModuleProperty) property;
    }

    @Test
    public void initPowersOnReportsPropertyAndSyncsTime() throws Exception {
        // The seeded region and security policy return in the property; a "WPA2-PSK" policy maps
        // to WIFICIPHER_WPA.
        link.module.regionNo = "110000";
        link.module.apSecurityPolicy = "WPA2-PSK";
        SuperModuleOpenApi.SuperModuleProperty property = initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);

        assertTrue(link.module.poweredOn);
        assertEquals("110000", property.getRegion());
        assertEquals("sm12345678", property.getModuleApPassword());
        assertEquals(WifiUtils.WifiCipher.WIFICIPHER_WPA, property.getApSecurityPolicy());
        assertEquals("3.4.0", property.getFirmwareSystemVersion());
        assertEquals(SuperModuleConst.ProcessEnum.Banan113BTProgress, SuperModuleConst.currentProcess);
        // The module records the synced time as 14 digits and the sender as "speed".
        assertTrue(link.module.syncedTime.matches("\\d{14}"));
        assertEquals("speed", link.module.timeSender);
    }

    @Test
    public void destroyPowersOffAndReportsToTheGivenCallback() throws Exception {
        initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);

        // The no-argument destroy reports to the callback passed at init; the overload below
        // reports only to its own callback, which leaves the first queue empty.
        SuperModuleOpenApi.destroySuperModlue();
        assertEquals("powerOff", reports.poll(5, TimeUnit.SECONDS));
        assertFalse(link.module.poweredOn);

        final BlockingQueue<String> other = new LinkedBlockingQueue<>();
        SuperModuleOpenApi.destroySuperModlue(new SuperModuleOpenApi.ModuleInitUiCallback() {
            @Override
            public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty property) {
            }

            @Override
            public void reportState(int errState, String errDetail) {
            }

            @Override
            public void powerOffReport() {
                other.add("powerOff");
            }
        });
        assertEquals("powerOff", other.poll(5, TimeUnit.SECONDS));
        assertNull(reports.poll());
    }

    @Test
    public void powerOnReplyWithBadChecksumIsDroppedAndInitReports74() throws Exception {
        // The module powers on, but its reply fails the checksum and is dropped; init reports 74
        // and nothing else follows within 300 ms.
        link.module.corruptChecksum = true;
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.Banan113BTProgress, callback);

        assertEquals(74, reports.poll(3, TimeUnit.SECONDS));
        assertTrue(link.module.poweredOn);   // the module did power on; its answer was unreadable
        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void moduleThatNeverAnswersTimesOutWith225() throws Exception {
        // SpeedProcess sends no power command; the module stays off and leaves 0xA9 unanswered
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.SpeedProcess, callback);

        // 20 tries of 2 s with 19 gaps of 0.5 s take about 49.5 s, so the 90 s wait leaves slack.
        assertEquals(225, reports.poll(90, TimeUnit.SECONDS));   // 20 tries of 2 s, 0.5 s apart
        // Exactly 20 frames whose byte 7 is 0xA9 reach the module, one per try.
        assertEquals(20, link.module.received.stream().filter(f -> f[7] == (byte) 0xA9).count());
    }

    @Test
    public void moduleOfTheOlderProtocolReportsItsPropertyToo() throws Exception {
        link.module.protocol = 0x05;   // its replies pick ProtocolSpeedTest, which reports to the listener attached to it
        SuperModuleOpenApi.SuperModuleProperty property = initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);

        // The MAC reported over the older protocol matches the one in the SpeedProcess test.
        assertEquals("00:05:29:6A:10:01", property.getSpeedModuleMac());
    }

    @Test
    public void firmwareCheckSelfUpdateAndUpdateFromAFile() throws Exception {
        initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);
        // A version newer than the 3.4.0 reported at init makes the check return 1; one
        // self-update moves the module to 3.5.0, and a second finds nothing newer.
        link.module.availableFirmwareVersion = "3.5.0";

        assertEquals(1, SuperModuleOpenApi.notifyfirmwareCheckUpdate());
        assertTrue(SuperModuleOpenApi.notifyfirmwareUpdateByItself());
        assertEquals("3.5.0", link.module.firmwareSystemVersion);
        assertFalse(SuperModuleOpenApi.notifyfirmwareUpdateByItself());   // nothing newer left
        assertTrue(SuperModuleOpenApi.notifyFirmwareUpdate("/sdcard/firmware/sm.bin"));
        assertEquals("/sdcard/firmware/sm.bin", link.module.firmwareUpdatePath);
    }

    @Test
    public void speedProcessNeedsNoPowerCommand() throws Exception {
        // Already powered, so init succeeds without a power command; no received frame has 0xA2 at
        // byte 7.
        link.module.poweredOn = true;
        SuperModuleOpenApi.SuperModuleProperty property = initModule(SuperModuleConst.ProcessEnum.SpeedProcess);

        assertEquals("00:05:29:6A:10:01", property.getSpeedModuleMac());
        for (byte[] frame : link.module.received) {
            assertTrue(frame[7] != (byte) 0xA2);
        }
    }

    @Test
    public void processWithoutModuleOnTheLinkSendsNothing() throws Exception {
        // For RouteProcess neither init nor destroy reaches the module: no report arrives and no
        // frame is received.
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.RouteProcess, callback);
        SuperModuleOpenApi.destroySuperModlue();

        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
        assertTrue(link.module.received.isEmpty());
    }

}
