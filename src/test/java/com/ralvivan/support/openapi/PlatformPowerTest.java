/*
 * Drives the power controls of several handset models against a temporary sysfs tree. The tree is
 * made once per class, holds sys/senter_ctrl and data2/sdk, and FileUtil.root is pointed at it.
 * onModel sets pt.label and ro.product.name and clears DeviceController.instance, so the next
 * getInstance picks a model and driver afresh. pin reads back the value a control wrote to a node.
 * ShadowLocalServerSocket is installed for every test in the class.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController;
import com.ralvivan.FileUtil;
import com.ralvivan.FunctionPowerController;
import com.ralvivan.Msm8625PowerControl;
import com.ralvivan.PowerFunctionManager;
import com.ralvivan.SenterPowerControl;
import com.ralvivan.shadows.ShadowLocalServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalServerSocket.class)
public class PlatformPowerTest {
    private static String root;

    @BeforeClass
    public static void makeSysfs() throws Exception {
        root = Files.createTempDirectory("sysfs").toString();
        new File(root, "sys/senter_ctrl").mkdirs();
        new File(root, "data2/sdk").mkdirs();
        // An empty FunctionPowerStatementCheck file exists before any test runs.
        new File(root, "data2/sdk/FunctionPowerStatementCheck").createNewFile();
    }

    private static void onModel(String label, String productName) {
        FileUtil.root = root;
        // Clearing the cached instance is what lets the new properties take effect on the next
        // getInstance.
        DeviceController.instance = null;
        ShadowSystemProperties.override("pt.label", label);
        ShadowSystemProperties.override("ro.product.name", productName);
    }

    private static String pin(String name) {
        return FileUtil.readFile("/sys/senter_ctrl/" + name);
    }

    @After
    public void tearDown() {
        DeviceController.instance = null;
        FileUtil.root = "";
    }

    @Test
    public void redLightPinFollowsPowerOnAndOff() {
        onModel("ST-P009", "");
        StRedLight.getInstance().powerOn();
        // Power on writes 1 to gpio_redlight, and power off writes 0.
        assertEquals("1", pin("gpio_redlight"));
        StRedLight.getInstance().powerOff();
        assertEquals("0", pin("gpio_redlight"));
    }

    @Test
    public void onuPowerDrivesItsPinsAndReleasesThem() {
        onModel("ST-P009", "");
        StOnuUtil.powerOn();
        // ONU power drives two pins together: both are set to 1 on power on and both go back to 0
        // on power off.
        assertEquals("1", pin("onu_bat_en"));
        assertEquals("1", pin("dsl_vbat_en"));
        StOnuUtil.powerOff();
        assertEquals("0", pin("onu_bat_en"));
        assertEquals("0", pin("dsl_vbat_en"));
    }

    @Test
    public void xdslShutdownReleasesTheModemPins() {
        onModel("ST-P009", "");
        DeviceController.getInstance().powerOnModem();
        assertEquals("1", pin("uart_ic_pwr_en"));
        // The xDSL shutdown clears uart_ic_pwr_en, which powerOnModem had set, and also writes 0
        // to adsl_5v_en.
        StPowerMnger.xDSLFuncPowerShutdown();
        assertEquals("0", pin("uart_ic_pwr_en"));
        assertEquals("0", pin("adsl_5v_en"));
    }

    @Test
    public void flashLightNodeFollowsStartAndClose() throws Exception {
        onModel("ST-P009", "");
        assertTrue(FlashLightApi.startFlashLight());
        assertEquals("1", pin("gpio_flashlight"));
        assertTrue(FlashLightApi.closFlashLight());
        assertEquals("0", pin("gpio_flashlight"));
    }

    @Test
    public void pingIsAnsweredOnLoopback() {
        // FileUtil.pingCommand is replaced by plain ping, and the saved value is restored in
        // finally so later tests see it even if the assertion fails.
        String command = FileUtil.pingCommand;
        FileUtil.pingCommand = "ping";
        try {
            // A single ping to loopback must succeed on the machine running the tests.
            assertTrue(StBusyboxUtil.ping("127.0.0.1", 1));
        } finally {
            FileUtil.pingCommand = command;
        }
    }

    @Test
    public void platformIsChosenFromLabelThenProductName() {
        onModel("ST-P009", "");
        // ST-P009 maps to ST327V5 with PowerFunctionManager as its driver; below, ST-P010 maps to
        // ST327V6 and ST-P005 to ST327A, each with its own driver class.
        assertSame(DeviceController.DeviceModel.ST327V5, DeviceController.getInstance().getModel());
        assertTrue(DeviceController.driver instanceof PowerFunctionManager);

        onModel("ST-P010", "");
        assertTrue(DeviceController.getInstance().getModel() == DeviceController.DeviceModel.ST327V6
                && DeviceController.driver instanceof SenterPowerControl);

        onModel("ST-P005", "");
        assertTrue(DeviceController.getInstance().getModel() == DeviceController.DeviceModel.ST327A
                && DeviceController.driver instanceof FunctionPowerController);

        // With an empty label, the product name decides, and st307_cn gives ST307.
        onModel("", "st307_cn");
        assertTrue(DeviceController.getInstance().getModel() == DeviceController.DeviceModel.ST307
                && DeviceController.driver instanceof Msm8625PowerControl);
    }

    @Test
    public void unknownModelIsNotCompatible() {
        onModel("", "pixel");
        // Neither the label nor the product name matches a known model, so the platform is
        // reported as incompatible, while the ST-P006 label counts as compatible.
        assertFalse(ApiInfo.isPlatformCompatible());
        onModel("ST-P006", "");
        assertTrue(ApiInfo.isPlatformCompatible());
        // getVersion's toString gives the version in dotted form.
        assertEquals("1.6.0.8", ApiInfo.getVersion().toString());
    }
}
