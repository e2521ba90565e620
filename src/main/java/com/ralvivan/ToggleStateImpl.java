package com.ralvivan;

/**
 * The super module's state: enabled once it has answered the device-info request, visible while
 * the Bluetooth link is up.
 */
public class ToggleStateImpl implements ToggleState {
    @Override
    public void init() {
    }

    @Override
    public boolean isEnabled() {
        return SpeedModuleManager.getModuleApi() != null;
    }

    @Override
    public boolean isVisible() {
        BluetoothConnection connection = BluetoothConnection.instance;
        return connection != null && connection.isConnected();
    }
}
