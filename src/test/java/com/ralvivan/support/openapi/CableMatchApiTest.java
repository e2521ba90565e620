/*
 * Checks that CableMatchApi.startPair and closPair set and clear the module's cablePairing flag
 * over a ModuleLink opened before each test. It also checks that startPair returns false when the
 * module never answers.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CableMatchApiTest {
    private ModuleLink link;

    @Before
    public void setUp() throws Exception {
        link = ModuleLink.open(ModuleLink.quietSpy());
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void pairMatchingIsSwitchedOnAndOff() throws Exception {
        assertTrue(CableMatchApi.startPair());
        assertTrue(link.module.cablePairing);
        assertTrue(CableMatchApi.closPair());
        assertFalse(link.module.cablePairing);
    }

    @Test
    public void silentPowerBoardFails() throws Exception {
        // With silent set the module sends no reply, so startPair's result is false.
        link.module.silent = true;
        assertFalse(CableMatchApi.startPair());
    }
}
