/*
 * Device test controls: power on, power-on check and power off, barcode reading and scan
 * triggering. Every call except triggerScan can be interrupted.
 */
package com.ralvivan;

public interface TestControl extends Api{

    boolean powerOn() throws InterruptedException;

    boolean powerOnCheck() throws InterruptedException;

    boolean powerOff() throws InterruptedException;

    String readBarCode() throws InterruptedException;

    void triggerScan();
}
