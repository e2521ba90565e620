package com.ralvivan;

import com.ralvivan.support.openapi.NewPonOpenApi;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The PON meter driver of PonPresenter. The meter's frames are this project's own layout: ASCII
 * lines ending in CR LF, from the meter "range,wavelength,delay,reading" (range code 1-4,
 * wavelength code 0-4, delay in ms, reading in pW), to the meter "LASER 1" / "LASER 0".
 */
public class PonTypes {
    public enum PonRange {
        Range0, Range1, Range2, Range3
    }

    public final LinkedBlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private volatile PonConfig config;
    private volatile long lastFrame;
    private Long lastReading;
    /** dark readings and gains per wavelength: in use, and not yet finished */
    private final Map<String, Double> calibration = new HashMap<>();
    private final Map<String, Double> pending = new HashMap<>();

    public void startParsing(PonUiCallback callback) {
        running = true;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            while (running) {
                byte[] chunk = dataQueue.poll(200, TimeUnit.MILLISECONDS);
                if (chunk == null) continue;
                for (byte b : chunk) {
                    if (b != '\n') {
                        line.write(b);
                        continue;
                    }
                    String[] f = new String(line.toByteArray(), StandardCharsets.US_ASCII).trim().split(",");
                    line.reset();
                    PonConfig cl;
                    try {
                        cl = new PonConfig(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Long.parseLong(f[2]));
                        lastReading = Long.parseLong(f[3]);
                    } catch (RuntimeException e) {
                        continue; // not a whole frame
                    }
                    if (cl.wavelength == null) continue;
                    lastFrame = System.currentTimeMillis();
                    callback.onUiValue(new NewPonOpenApi.PonUiValueBean(cl.wavelength, dbm(cl)));
                    callback.onResult(cl);
                }
            }
        } catch (InterruptedException e) {
            LogUtil.warn("PonTypes", "startParsing: " + e);
        }
    }

    private synchronized double dbm(PonConfig cl) {
        double light = lastReading - calibration.getOrDefault(cl.wavelength + "/dark", 0.0);
        return 10 * Math.log10(Math.max(light, 0) * calibration.getOrDefault(cl.wavelength.name(), 1.0) / 1e9);
    }

    public void updateConfig(PonConfig cl) {
        config = cl;
    }

    /**
     * Mode 0 takes the last reading as the dark current of cl's wavelength, mode 1 sets
     * the gain that makes it read power dBm; both take effect at finishCalibration.
     */
    public synchronized boolean calibrate(int mode, float power, PonConfig cl) {
        if (lastReading == null || cl.wavelength == null) return false;
        if (mode == 0) {
            pending.put(cl.wavelength + "/dark", (double) lastReading);
            return true;
        }
        double light = lastReading - pending.getOrDefault(cl.wavelength + "/dark",
                calibration.getOrDefault(cl.wavelength + "/dark", 0.0));
        if (light <= 0) return false;
        pending.put(cl.wavelength.name(), Math.pow(10, power / 10.0) * 1e9 / light);
        return true;
    }

    public synchronized void finishCalibration() {
        calibration.putAll(pending);
        pending.clear();
    }

    public void release() {
        running = false;
    }

    public boolean isReady() {
        return running && config != null;
    }

    /**
     * A frame came within three of the meter's delays.
     */
    public boolean isConnected() {
        PonConfig cl = config;
        return cl != null && System.currentTimeMillis() - lastFrame <= 3 * cl.delay;
    }

    public void setLaser(boolean on) {
        try (FileOutputStream out = new FileOutputStream(FileUtil.file(DeviceController.getInstance().getSerial()))) {
            out.write((on ? "LASER 1\r\n" : "LASER 0\r\n").getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            LogUtil.warn("PonTypes", "setLaser: " + e);
        }
    }
}
