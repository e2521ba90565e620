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

    private SuperModuleOpenApi.SuperModuleProperty initModule(SuperModuleConst.ProcessEnum process) throws Exception {
        SuperModuleOpenApi.iniSuperModlue(process, callback);
        return (SuperModuleOpenApi.SuperModuleProperty) reports.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void initPowersOnReportsPropertyAndSyncsTime() throws Exception {
        link.module.regionNo = "110000";
        link.module.apSecurityPolicy = "WPA2-PSK";
        SuperModuleOpenApi.SuperModuleProperty property = initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);

        assertTrue(link.module.poweredOn);
        assertEquals("110000", property.getRegion());
        assertEquals("sm12345678", property.getModuleApPassword());
        assertEquals(WifiUtils.WifiCipher.WIFICIPHER_WPA, property.getApSecurityPolicy());
        assertEquals("3.4.0", property.getFirmwareSystemVersion());
        assertEquals(SuperModuleConst.ProcessEnum.Banan113BTProgress, SuperModuleConst.currentProcess);
        assertTrue(ModuleLink.eventually(() -> link.module.syncedTime != null));
        assertTrue(link.module.syncedTime.matches("\\d{14}"));
        assertEquals("speed", link.module.timeSender);
    }

    @Test
    public void destroyPowersOffAndReportsToTheGivenCallback() throws Exception {
        initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);

        SuperModuleOpenApi.destroySuperModlue();
        assertEquals("powerOff", reports.poll(1, TimeUnit.SECONDS));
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
        assertEquals("powerOff", other.poll(1, TimeUnit.SECONDS));
        assertNull(reports.poll());
    }

    @Test
    public void powerOnReplyWithBadChecksumIsDroppedAndInitReports74() throws Exception {
        link.module.corruptChecksum = true;
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.Banan113BTProgress, callback);

        assertEquals(74, reports.poll(3, TimeUnit.SECONDS));
        assertTrue(link.module.poweredOn);   // the module did power on; its answer was unreadable
        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void speedProcessNeedsNoPowerCommand() throws Exception {
        link.module.poweredOn = true;
        SuperModuleOpenApi.SuperModuleProperty property = initModule(SuperModuleConst.ProcessEnum.SpeedProcess);

        assertEquals("00:05:29:6A:10:01", property.getSpeedModuleMac());
        for (byte[] frame : link.module.received) {
            assertTrue(frame[7] != (byte) 0xA2);
        }
    }

    @Test
    public void processWithoutModuleOnTheLinkSendsNothing() throws Exception {
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.RouteProcess, callback);
        SuperModuleOpenApi.destroySuperModlue();

        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
        assertTrue(link.module.received.isEmpty());
    }

}
