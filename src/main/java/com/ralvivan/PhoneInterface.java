package com.ralvivan;

import com.ralvivan.support.openapi.StPhone;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The telephone board behind StPhone: open the port, power the line, switch phone mode, dial a
 * key, listen for ringing, release.
 */
public interface PhoneInterface {
    boolean init() throws IOException;

    boolean calibrate();

    boolean setPonMode(boolean enable) throws IOException, TimeoutException;

    boolean unInit();

    void sendRingHookAck(StPhone.RingListener ringLister);

    boolean dial(int key) throws IOException, TimeoutException;
}
