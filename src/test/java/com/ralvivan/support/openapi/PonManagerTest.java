/*
 * Drives PonManager's optical power test against the module on a ModuleLink that setUp opens and
 * initialises with the Banan113BTProgress process, and that tearDown closes. The shared callback
 * records every state code in states and the latest formatted reading per wavelength in readings.
 * The tests then wait on those collections through ModuleLink.eventually. The first test reads two
 * wavelengths, applies a calibration string, requests 1625, which must give state 0xE2, and stops.
 * The second repeats the calibration under a German default locale.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.PonManager;
import com.ralvivan.PonTester;
import com.ralvivan.standin.SuperModuleStandIn;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The module's optical power test: readings per wavelength, calibration and stop. */
@RunWith(RobolectricTestRunner.class)
public class PonManagerTest {

    private ModuleLink link;
    private SuperModuleStandIn module;
    /**
     * Thread-safe collections because the callbacks may run on a thread other than the test's,
     * while the test reads the same collections.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /** The last reading per wavelength: dBm, power and unit. */
    private final Map<String, String> readings = new ConcurrentHashMap<>();

    private final PonTestOpenApi.OpticalPowerResultCallback callback = new PonTestOpenApi.OpticalPowerResultCallback() {
        @Override
        public void onRevState(int state, String message) {
            states.add(state);
        }

        @Override
        public void onRevOpticalPowerValue(PonTestOpenApi.PonValueBean value) {
            // The reading is the dBm value, a space, then power and unit with no space between
            // them, so -12.5 and 56.23 uW become "-12.5 56.23uW". A later reading for the same
            // wavelength replaces the earlier one, and that is how the calibration check sees
            // -17.5.
            readings.put(value.wavelength, value.dbmValue + " " + value.fwValue + value.fwUnit);
        }
    };

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
        module = link.module;
        // The module is initialised in every setUp, so each test builds its tester against a
        // module that is already up.
        link.initModule(SuperModuleConst.ProcessEnum.Banan113BTProgress);
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void readingsFollowTheWavelengthAndCalibrationAnUnsupportedOneIsReportedAndStopEnds() throws Exception {
        PonTester tester = new PonManager();
        tester.initialize();

        tester.startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength.waveLength_1310, callback);
        // The expected powers fit P(mW) = 10^(dBm/10): -12.5 dBm is about 0.05623 mW, written
        // 56.23uW, and -18.0 dBm is about 0.01585 mW, written 15.85uW.
        assertTrue(ModuleLink.eventually(() -> "-12.5 56.23uW".equals(readings.get("1310"))));
        tester.startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength.waveLength_1490, callback);
        assertTrue(ModuleLink.eventually(() -> "-18.0 15.85uW".equals(readings.get("1490"))));

        // After calibration the 1490 entry must be overwritten, because -17.5 dBm gives 10^-1.75 ≈
        // 0.01778 mW, that is 17.78uW. State 0x4d must also have arrived.
        tester.setState("C 3 -17.5");
        assertTrue(ModuleLink.eventually(() -> states.contains(0x4d) && "-17.5 17.78uW".equals(readings.get("1490"))));

        tester.startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength.waveLength_1625, callback);
        assertTrue(ModuleLink.eventually(() -> states.contains(0xE2)));
        // Once the 1625 request has been answered with 0xE2, the module's ponWaveCode must read 3.
        assertEquals(3, module.ponWaveCode);

        tester.stopOpticalPowerTest();
        // states keeps every code since the test began, so this checks only that 0x4c was added by
        // the stop.
        assertTrue(ModuleLink.eventually(() -> states.contains(0x4c)));
    }

    @Test
    public void calibrationOnADeviceWithADecimalCommaReachesTheModule() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, and German writes decimals with a comma. The saved
        // default is restored in finally so that later tests run under it.
        Locale.setDefault(Locale.GERMANY);
        PonTester tester = new PonManager();
        tester.initialize();
        try {
            tester.startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength.waveLength_1490, callback);
            assertTrue(ModuleLink.eventually(() -> "-18.0 15.85uW".equals(readings.get("1490"))));

            tester.setState("C 3 -17.5");
            assertTrue(ModuleLink.eventually(() -> states.contains(0x4d) && "-17.5 17.78uW".equals(readings.get("1490"))));
        } finally {
            // The stop sits in finally, so a failed assertion doesn't leave a measurement running
            // when tearDown closes the link.
            tester.stopOpticalPowerTest();
            Locale.setDefault(locale);
        }
    }
}
