package com.ralvivan;

/**
 * Device test operations. All but stopTest may block and can be interrupted.
 */
public interface TestControl extends Api{

    boolean checkStatus() throws InterruptedException;

    boolean riseCut() throws InterruptedException;

    boolean fallCut() throws InterruptedException;

    String checkDeviceIdentity() throws InterruptedException;

    void stopTest();
}
