package cn.com.senter.system.framework.st327.os51;

/**
 * Stand-in for the vendor system framework's location switch (not available off the device):
 * it keeps the GPS and network-location provider states that the calls set.
 */
public final class GpsTools {
    private static final GpsTools INSTANCE = new GpsTools();
    private boolean gps;
    private boolean networkLocation;

    public static GpsTools getInstance() {
        return INSTANCE;
    }

    public synchronized void gpsOn() {
        gps = true;
    }

    public synchronized void gpsOff() {
        gps = false;
    }

    public synchronized void networkLocationOn() {
        networkLocation = true;
    }

    public synchronized void networkLocationOff() {
        networkLocation = false;
    }

    public synchronized boolean isGpsOn() {
        return gps;
    }

    public synchronized boolean isNetworkLocationOn() {
        return networkLocation;
    }
}
