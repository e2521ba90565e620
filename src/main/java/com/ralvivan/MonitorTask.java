package com.ralvivan;

import com.ralvivan.support.openapi.BandwidthMeterKit;

import java.util.TimerTask;

/**
 * Samples SpeedTestThread's byte counter on each timer tick and reports current, average, maximum
 * and evaluated speed (bytes per second) as a BandwidthMeterKit. The evaluation counts only the
 * bytes after the first {@link #limit} samples (the ramp-up). The test ends when the meter's time
 * is up or every worker has finished (the file was too small).
 */
public class MonitorTask extends TimerTask {

    public static int limit = 4;

    public int samples;
    public long lastBytes;
    public long lastTime;
    public long evaBytes;
    public long evaTime;
    public volatile boolean running;

    public void reset() {
        samples = 0;
        lastBytes = 0;
        lastTime = SpeedTestThread.startTime;
        running = true;
    }

    @Override
    public void run() {
        if (SpeedTestThread.failed) {
            // stopped or a worker failed: that path has reported already
            running = false;
            cancel();
            return;
        }
        long now = System.currentTimeMillis();
        long bytes = SpeedTestThread.getTotalLength() + 1;
        samples++;
        float current = (bytes - lastBytes) * 1000f / Math.max(1, now - lastTime);
        lastBytes = bytes;
        lastTime = now;
        SpeedTestThread.lastSpeed = current;
        if (current > SpeedTestThread.maxSpeed) {
            SpeedTestThread.maxSpeed = current;
        }
        if (SpeedTestThread.minSpeed < 0 || current < SpeedTestThread.minSpeed) {
            SpeedTestThread.minSpeed = current;
        }
        SpeedTestThread.averageSpeed = bytes * 1000f / Math.max(1, now - SpeedTestThread.startTime);
        if (samples == limit) {
            evaBytes = bytes;
            evaTime = now;
            SpeedTestThread.notifier.onNotify(BandwidthMeterKit.WHAT, BandwidthMeterKit.ARG1_WORKING,
                    BandwidthMeterKit.ARG2_WORKING_STAGE_2, null);
        }

        BandwidthMeterKit result = new BandwidthMeterKit();
        result.setCurrent(current);
        result.setAverage(SpeedTestThread.averageSpeed);
        result.setMaximum(SpeedTestThread.maxSpeed);
        result.setEvaluation(samples > limit ? (bytes - evaBytes) * 1000f / Math.max(1, now - evaTime) : -1);
        result.recheckEva();

        if (SpeedTestThread.completedCount >= SpeedTestThread.threadCount) {
            end(BandwidthMeterKit.ARG2_END_BY_FILE_TOO_SMALL, result);
        } else if (now - SpeedTestThread.startTime >= BandwidthMeterKit.timeoutSeconds * 1000L) {
            end(BandwidthMeterKit.ARG2_END_WITH_TIME_UP, result);
        } else {
            SpeedTestThread.notifier.onNotify(BandwidthMeterKit.WHAT, BandwidthMeterKit.ARG1_WORKING,
                    BandwidthMeterKit.ARG2_WORKING_REPORT, result);
        }
    }

    private void end(int arg2, BandwidthMeterKit result) {
        running = false;
        cancel();
        SpeedTestThread.failed = true; // lets the workers stop
        SpeedTestThread.notifier.onNotify(BandwidthMeterKit.WHAT, BandwidthMeterKit.ARG1_END, arg2, result);
    }
}
