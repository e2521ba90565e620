/*
 * Runs one download-speed test at a time and also serves as the result object handed to listeners.
 * The static side starts and stops a SpeedTestThread kept in the static meter field. Events go out
 * through IHandlerLikeNotify as WHAT plus an ARG1 state and an ARG2 detail code. Instance fields
 * hold speeds in bytes per second, which the string getters format with a K or M prefix,
 * optionally as bits. START and STOP are synchronized on the class, so their working check and
 * thread changes do not interleave.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.SpeedTestThread;

import java.util.regex.Pattern;

public class BandwidthMeterKit {

    /**
     * Every event from this class carries this value as its first argument.
     */
    public static final int WHAT = 0xaa;


    public static final int ARG1_WORKING = 1;
    public static final int ARG1_STOPPED = 2;
    public static final int ARG1_END = 3;
    public static final int ARG1_ERROR = 4;


    public static final int ARG2_WORKING_BUILD = 1;
    public static final int ARG2_WORKING_STAGE_1 = 2;
    public static final int ARG2_WORKING_STAGE_2 = 3;
    public static final int ARG2_WORKING_REPORT = 5;

    /**
     * ARG2 codes are read relative to their ARG1 group. That is why ARG2_END_BY_FORCE and
     * ARG2_WORKING_STAGE_2 can both equal 3.
     */
    public static final int ARG2_END_BY_FORCE = 3;
    public static final int ARG2_END_BY_FILE_TOO_SMALL = 2;
    public static final int ARG2_END_WITH_TIME_UP = 1;

    public static final int ARG2_ERROR_BAD_RESPONSE_CODE = 3;
    public static final int ARG2_ERROR_ALREADY_WORKING = 1;
    public static final int ARG2_ERROR_NOT_STARTED = 2;
    public static final int ARG2_ERROR_TIMEOUT_WHEN_CONNECT = 4;
    public static final int ARG2_ERROR_WORKER_THREAD_EXCEPTION = 5;

    public static final int ARG2_ERROR_WORKER_THREAD_BAD_RESPONSE_CODE = 6;
    public static final int ARG2_ERROR_TOO_MANY_CONNECT_TIMEOUT = 7;


    /**
     * Samples (one each 500 ms) before the evaluation window opens; values of 5 or less keep
     * MonitorTask's own limit.
     */
    public static int EVA_LEAP = 6;

    /** Test length in seconds, set by SET_TIMEOUT. */
    public static int timeoutSeconds = 10;

    /**
     * The current test thread. It stays set after the test ends, so isWorking checks the thread's
     * state rather than just testing for null.
     */
    public static SpeedTestThread meter;

    /**
     * Only stores the value; there is no range check, so zero or negative values are kept as
     * given.
     */
    public static void SET_TIMEOUT(int seconds) {
        timeoutSeconds = seconds;
    }

    /**
     * Starts measuring the download speed of url; events (WHAT, ARG1_*, ARG2_*, BandwidthMeterKit
     * or text) go to notify.
     */
    public static synchronized void START(IHandlerLikeNotify notify, String url) {
        // A second START while a test runs sends ARG2_ERROR_ALREADY_WORKING and leaves the running
        // test untouched.
        if (isWorking()) {
            notify.onNotify(WHAT, ARG1_ERROR, ARG2_ERROR_ALREADY_WORKING, null);
            return;
        }
        // The BUILD event is sent before the thread is created.
        notify.onNotify(WHAT, ARG1_WORKING, ARG2_WORKING_BUILD, null);
        meter = new SpeedTestThread(notify, url);
        meter.start();
    }

    public static synchronized void STOP(IHandlerLikeNotify notify) {
        if (!isWorking()) {
            notify.onNotify(WHAT, ARG1_ERROR, ARG2_ERROR_NOT_STARTED, null);
            return;
        }
        // Stops the thread, cancels its timer if one exists, and marks the monitor task as not
        // running, so isWorking returns false afterwards.
        meter.cancel();
        if (meter.timer != null) {
            meter.timer.cancel();
        }
        meter.monitorTask.running = false;
        BandwidthMeterKit result = new BandwidthMeterKit();
        // The static speeds from SpeedTestThread are clamped at zero. Setting evaluation to -1
        // makes getEvaString show "N/A".
        result.setCurrent(Math.max(0, SpeedTestThread.lastSpeed));
        result.setAverage(Math.max(0, SpeedTestThread.averageSpeed));
        result.setMaximum(Math.max(0, SpeedTestThread.maxSpeed));
        result.setEvaluation(-1);
        notify.onNotify(WHAT, ARG1_END, ARG2_END_BY_FORCE, result);
    }

    private static boolean isWorking() {
        // A test counts as working when a thread exists, the failure flag is clear, and either the
        // thread or its monitor task is still running.
        return meter != null && !SpeedTestThread.failed && (meter.isAlive() || meter.monitorTask.running);
    }

    public float current;
    public float average;
    public float maximum;
    public float evaluation;

    /**
     * When true, the string getters multiply by 8 and use "bps".
     */
    public boolean isBitShow;

    /**
     * For example, 2,000,000 B/s is above 1,048,576 and gives "1.91 MBps", while 2000 gives "1.95
     * KBps". The thresholds are strict, so exactly 1024 prints "1024.00 Bps". String.format uses
     * the default locale, so the decimal separator may vary.
     */
    private String genStringSpeed(float toBeConv) {
        String unit;
        if (isBitShow) {
            toBeConv = toBeConv * 8;
            unit = "bps";
        } else {
            unit = "Bps";
        }
        if (toBeConv > (1024 * 1024)) {
            return String.format("%.2f M%s", toBeConv / 1024 / 1024, unit);
        } else if (toBeConv > (1024)) {
            return String.format("%.2f K%s", toBeConv / 1024, unit);
        } else
            return String.format("%.2f %s", toBeConv, unit);
    }

    /**
     * Accepts only http or https URLs whose host is dot-separated word characters and hyphens,
     * with an optional port and a path from a limited character set. A null source throws.
     */
    public static boolean isNetworkURL(String source) {
        return Pattern.compile("^https?://([\\w-]+\\.)*[\\w-]+(:\\d+)?(/[\\w\\- ./?%&=+_:;@,]*)?$",
                Pattern.CASE_INSENSITIVE).matcher(source).find();
    }

    public void setBitShow(boolean bitShow) {
        isBitShow = bitShow;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public void setEvaluation(float evaluation) {
        this.evaluation = evaluation;
    }

    public float getAverage() {
        return average;
    }

    public float getEvaluation() {
        return evaluation;
    }


    public float getMaximum() {
        return maximum;
    }

    public float getCurrent() {
        return current;
    }

    public String getCurrString() {
        return genStringSpeed(current);
    }

    public String getAvgString() {
        return genStringSpeed(average);
    }


    /**
     * A negative evaluation, as set by STOP, means no evaluation is available.
     */
    public String getEvaString() {
        if (evaluation < 0)
            return "N/A";
        else
            return genStringSpeed(evaluation);
    }


    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    /**
     * isBitShow is left as it was.
     */
    public void reset() {
        current = 0;
        average = 0;
        maximum = 0;
        evaluation = 0;
    }

    public String getMaxString() {
        return genStringSpeed(maximum);
    }

    /**
     * Works on the evaluation in tenths of Mbps. For example, a tenths value of 97 has remainder
     * 7, which is greater than 5, so it becomes (97-7+9)/10 = 9.9 Mbps and is stored back as bytes
     * per second. Remainders from 0 to 5 leave the evaluation unchanged.
     */
    public void recheckEva() {
        float tmpEvaluation = evaluation / 1024 / 1024 * 8 * 10;
        int remainder = (int) tmpEvaluation % 10;
        if (remainder > 5) {
            tmpEvaluation = (tmpEvaluation - remainder + 9) / 10;
            evaluation = tmpEvaluation * 1024 * 1024 / 8;
        }
    }


}
