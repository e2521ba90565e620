/*
 * Drives PonPresenter against a PonLineMeterStandIn linked to a port file under a temporary root,
 * and collects everything the presenter reports through its callback in one queue. The test waits
 * for readings per wavelength and runs the dark-current reset with the laser off. It then checks a
 * calibration on 1550 nm and asserts that the other wavelengths are left as they were. Setup and
 * teardown clear the static DeviceController instance and FileUtil root, so each run starts fresh.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.standin.PonLineMeterStandIn;
import com.ralvivan.support.openapi.NewPonOpenApi;
import com.ralvivan.support.openapi.NewPonOpenApi.PonUiValueBean;
import com.ralvivan.support.openapi.NewPonOpenApi.PonWavelength;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class PonPresenterTest {
    private PonLineMeterStandIn meter;
    private File port;
    /** readings and messages, in the order the presenter reports them */
    private final LinkedBlockingQueue<Object> reports = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // The platform whose driver gives this meter a port.
        DeviceController.instance = null;
        ShadowSystemProperties.override("pt.label", "ST-P009");
        meter = new PonLineMeterStandIn();
        // Input levels are keyed by channel index 0 to 2, one per wavelength.
        meter.inputDbm.put(0, -17.25);   // 1310 nm
        meter.inputDbm.put(1, -8.5);     // 1490 nm
        meter.inputDbm.put(2, -21.0);    // 1550 nm
        FileUtil.root = Files.createTempDirectory("ports").toString();
        // FileUtil.root is set on the line before, because the port path is built from it plus the
        // controller's serial.
        port = new File(FileUtil.root + DeviceController.getInstance().getSerial());
        meter.linkAs(port);
    }

    @After
    public void tearDown() {
        meter.close();
        port.delete();
        FileUtil.root = "";
        DeviceController.instance = null;
    }

    /**
     * Polls until an item passes the filter and drops the rest. The five-second deadline is shared
     * across all polls, and null means nothing matching arrived in time.
     */
    private Object next(Predicate<Object> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Object r;
        // Once the deadline has passed, the remaining time is zero or negative, so poll returns at
        // once and the loop ends.
        while ((r = reports.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (wanted.test(r)) return r;
        }
        return null;
    }

    private PonUiValueBean reading(PonWavelength w, double above) throws InterruptedException {
        // Filters by wavelength and a lower power bound, so readings taken before a change, such
        // as laser off, are skipped.
        return (PonUiValueBean) next(r -> r instanceof PonUiValueBean
                && ((PonUiValueBean) r).wavelength == w && ((PonUiValueBean) r).power > above);
    }

    @Test
    public void readsZeroesAndCalibratesTheMeter() throws Exception {
        PonPresenter pon = new PonPresenter();
        assertTrue(pon.start2(new NewPonOpenApi.NewPonUiCallBack() {
            @Override
            public void reportPonValue(PonUiValueBean value) {
                reports.add(value);
            }

            @Override
            public void reportMessage(String message, String detail, boolean success) {
                reports.add(message);
            }
        }));
        pon.setLaser(true);
        // Readings should echo the meter's inputs to within 0.01.
        assertEquals(-17.25, reading(PonWavelength.Wave1310, -30).power, 0.01);
        assertEquals(-8.5, reading(PonWavelength.Wave1490, -30).power, 0.01);

        // dark-current pass with the laser off; then a weak input, on another range than the
        // dark current's, still loses it
        meter.inputDbm.put(1, -68.0);
        pon.setLaser(false);
        // A reading below -60 with the laser off shows the dark pass has begun before the reset is
        // asked for.
        assertNotNull(next(r -> r instanceof PonUiValueBean && ((PonUiValueBean) r).power < -60));
        pon.reset();
        // The first message reported after the reset must be exactly this text.
        assertEquals("消暗电流成功", next(r -> r instanceof String));

        pon.setLaser(true);
        // After the reset, the weak -68 input is still read to within 0.05.
        assertEquals(-68.0, reading(PonWavelength.Wave1490, -80).power, 0.05);
        assertEquals(-21.0, reading(PonWavelength.Wave1550, -30).power, 0.01);
        pon.startCalibration(PonWavelength.Wave1550, -20.0f);
        assertEquals("Wave1550校准成功", next(r -> r instanceof String));
        // Calibration moves 1550 nm from its -21 input to the -20 reference.
        assertEquals(-20.0, reading(PonWavelength.Wave1550, -30).power, 0.01);
        // 1310 nm is unchanged, so calibration affects only the chosen wavelength.
        assertEquals(-17.25, reading(PonWavelength.Wave1310, -30).power, 0.01);

        assertTrue(pon.stop());
    }
}
