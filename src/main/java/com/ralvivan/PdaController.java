package com.ralvivan;

/**
 * ONU power on the handheld itself: the ONU pin driven by DeviceController.
 */
public final class PdaController implements PlatformControllerFactory.PlatformController {
    public boolean powered;

    @Override
    public boolean isSupported() {
        return DeviceController.getInstance() != null;
    }

    @Override
    public boolean isConnected() {
        return powered;
    }

    @Override
    public boolean isRunning() {
        return powered;
    }

    @Override
    public boolean isReady() {
        return powered;
    }

    @Override
    public boolean isOpen() {
        return powered;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isPowered() {
        return powered;
    }

    @Override
    public synchronized boolean powerOn() {
        DeviceController controller = DeviceController.getInstance();
        if (controller == null) {
            return false;
        }
        // unlock() powers the ONU pin on.
        controller.unlock();
        powered = true;
        return true;
    }

    /** The handheld has no simulate mode. */
    @Override
    public boolean powerOnSimulate() {
        return false;
    }

    @Override
    public synchronized boolean powerOff() {
        DeviceController controller = DeviceController.getInstance();
        if (controller == null) {
            return false;
        }
        // connect() powers the ONU pin off.
        controller.connect();
        powered = false;
        return true;
    }
}
