/*
 * Extends Api with a priority getter and an int-returning observer registration.
 */
package com.ralvivan;

public interface Dispatchable extends Api {

    int getPriority();
    int addObserver(final SpeedTestController.SpeedTestParams scene);

}
