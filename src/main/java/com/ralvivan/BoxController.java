/*
 * Drives ONU power through a BoxChannel with blocking request and reply exchanges. It keeps the
 * last confirmed powered and simulating flags, which the status getters combine with the channel's
 * connection state. The power methods are synchronized, so their exchanges don't interleave on the
 * channel. powerOff ends simulation first when it is active, then switches normal power off.
 */
package com.ralvivan;

import java.io.IOException;

/**
 * ONU power through the box: frame A2 switches the ONU on or off for testing, EA for simulating a
 * terminal. The box answers each with the same command id and 0x10 (on) or 0x20 (off).
 */
public final class BoxController implements PlatformControllerFactory.PlatformController {
    public static final String TAG = "BoxController";
    /** How long the box may take to answer a power frame. */
    public static long replyTimeoutMillis = 10000;
    public final BoxChannel channel;
    public boolean powered;
    public boolean simulating;

    public BoxController(BoxChannel channel) {
        this.channel = channel;
    }

    private boolean exchange(BoxCommand command) {
        try {
            channel.write(command.buildPacket());
            // The deadline is absolute, and each read gets only the time that remains. For
            // example, 4 s into a 10 s window the read may wait up to 6 s.
            long end = System.currentTimeMillis() + replyTimeoutMillis;
            while (System.currentTimeMillis() < end) {
                byte[] reply = channel.readBlocking(end - System.currentTimeMillis());
                // The length check makes index 7 safe, and a reply for another command id is
                // skipped while the wait goes on.
                if (reply != null && reply.length > 7 && reply[7] == command.cmdID) {
                    return command.isResponseOk(reply);
                }
            }
        } catch (IOException e) {
            LogUtil.error(TAG, command.name(), e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the exchange reports false.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return channel.isConnected() && powered;
    }

    @Override
    public boolean isRunning() {
        return powered || simulating;
    }

    @Override
    public boolean isReady() {
        return channel.isConnected();
    }

    @Override
    public boolean isOpen() {
        return channel.isConnected();
    }

    @Override
    public boolean isActive() {
        return channel.isConnected() && simulating;
    }

    @Override
    public boolean isPowered() {
        return powered;
    }

    @Override
    public synchronized boolean powerOn() {
        if (exchange(BoxCommand.powerOn)) {
            powered = true;
        }
        // The flag is returned, not the exchange result, so a failed powerOn on an ONU that is
        // already on still returns true.
        return powered;
    }

    @Override
    public synchronized boolean powerOnSimulate() {
        if (exchange(BoxCommand.powerOnSimulate)) {
            simulating = true;
        }
        return simulating;
    }

    @Override
    public synchronized boolean powerOff() {
        // off starts true so that, without simulation, only the power-off exchange decides the
        // result. A failed simulate-off still tries normal power-off but makes the method return
        // false.
        boolean off = true;
        if (simulating) {
            off = exchange(BoxCommand.powerOffSimulate);
            if (off) {
                simulating = false;
            }
        }
        if (exchange(BoxCommand.powerOff)) {
            powered = false;
        } else {
            off = false;
        }
        return off;
    }
}
