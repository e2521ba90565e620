package com.ralvivan;

/**
 * Makes the multimeter's commander.
 */
public class DmmCommanderFactory {
    public static DmmCommander newCommander() {
        return new DmmCommander();
    }
}
