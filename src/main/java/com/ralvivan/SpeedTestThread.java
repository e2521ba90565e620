/*
 * Runs a download speed test over many connections. run first probes the URL once with the
 * configured timeouts and reports through the static notifier on a bad response or an exception.
 * It then creates the workers, resets the shared static counters and speeds, schedules the monitor
 * task every 500 ms, and only then starts the workers. Most state is static, so workers and the
 * monitor share it through addBytes, incrementCompleted, decrementRetry and the failed flag. A
 * second instance overwrites the first one's url and notifier.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.BandwidthMeterKit;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public class SpeedTestThread extends Thread {

    public SpeedWorker[] workers;

    public static int threadCount = 20;

    public static String url;

    public int port = 5555;

    public Timer timer;                                // to monitor and notify

    public static IHandlerLikeNotify notifier;

    public static long totalLength;                // content length, then the byte counter

    public static long startTime;                    // time when download started.

    public static int sampleCount = 10;

    public static int retryCount = 10;

    public static int retryLimit = 10;

    public static int connectTimeout = 10000;

    public static int readTimeout = 10000;

    public static int completedCount;                // number of completed workers.

    public static boolean failed;                    // whether failed or not.

    public MonitorTask monitorTask;                    // monitor download progress.

    /// last speed calculations: - progress update summary.
    public static float minSpeed;
    public static float maxSpeed;
    public static float lastSpeed;
    public static float averageSpeed;
    public static int pendingCount;

    public SpeedTestThread(IHandlerLikeNotify notifier, String url) {
        this.notifier = notifier;
        this.url = url;
        int limit = BandwidthMeterKit.EVA_LEAP;

        // The limit from BandwidthMeterKit replaces MonitorTask.limit only when it exceeds 5;
        // otherwise MonitorTask keeps its own value.
        if (limit > 5)
            MonitorTask.limit = limit;

        failed = false;

        monitorTask = new MonitorTask();
    }

    /**
     * Synchronized so that concurrent callers adding byte counts do not lose updates to the shared
     * total.
     */
    public synchronized static void addBytes(int byteCount) {
        totalLength += byteCount;
    }

    public static long getTotalLength() {
        return totalLength;
    }

    public static int getThreadCount() {
        return threadCount;
    }

    // helper method: returns true if download failed.
    public static boolean notifyFailed(String reason) {
        // Notifies only when the failed flag is already set, and returns that flag unchanged.
        if (failed) {
            notifier.onNotify(170, 2, 0, reason);
        }
        return failed;
    }

    public static synchronized void incrementCompleted() {
        completedCount++;
    }

    public static void decrementRetry() {
        // The decrement happens after the check. With retryLimit 10, calls see 10, 9, down to 0
        // and pass, leaving -1. The next call sees -1, notifies and sets failed, so failure comes
        // on call retryLimit + 2.
        if (retryCount-- < 0) {
            notifier.onNotify(170, 4, 7, null);
            failed = true;
        }
    }

    public void configure(int threadCount, int port) {
        // Writes the static threadCount, so the value applies to every instance.
        this.threadCount = threadCount;
        this.port = port;
    }

    /**
     * Prints the worker threads that are still alive.
     */
    public void reportWorkers() {
        if (workers == null)
            return;

        for (int i = 0; i < workers.length; i++) {
            if (workers[i].isAlive())
                System.out.println("[" + workers[i].getId() + "] still working");
        }

    }

    public void cancel() {
        failed = true;
    }

    /**
     * Sets the limits used by the test.
     */
    public void setLimits(int sampleCount, int retryCount, int connectTimeout, int readTimeout) {
        this.sampleCount = sampleCount;
        // The retry argument sets retryLimit, which run copies into retryCount at the start of
        // each test.
        this.retryLimit = retryCount;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public void run() {

        reportWorkers();

        int i = 0;

        failed = false;

        HttpURLConnection conn = null;
        try {
            // Create a URL and fetch its length
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setUseCaches(false);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            int responseCode = conn.getResponseCode();
            // Both 200 and 206 are accepted. Any other code is reported with the code as text and
            // stops the test without setting failed.
            if (HttpURLConnection.HTTP_OK != responseCode && HttpURLConnection.HTTP_PARTIAL != responseCode) {
                notifier.onNotify(170, 4, 3, "" + responseCode);
                return;
            }

            totalLength = conn.getContentLength();
        } catch (Exception ex) {
            failed = true;
            notifier.onNotify(170, 4, 4, null);
            return;
        } finally {
            // The probe connection is disconnected on every path, including the early return for a
            // bad response code.
            if (conn != null)
                conn.disconnect();
        }

        try {

            // create the download workers on the configured port.
            workers = new SpeedWorker[threadCount];

            for (i = 0; i < threadCount; i++) {
                SpeedWorker worker = new SpeedWorker(port);
                workers[i] = worker;
                worker.setPriority(Thread.MAX_PRIORITY);
            }

            // assign/reset values.
            totalLength = -1L;
            minSpeed = -1f;                    // minimum speed
            maxSpeed = -1f;
            lastSpeed = -1f;
            averageSpeed = -1f;                // average speed
            completedCount = 0;                // number of threads complete
            // The retry budget is restored from retryLimit for each run.
            retryCount = retryLimit;

            // assign/reset record starting values.
            startTime = System.currentTimeMillis();

            // A timer left from an earlier run is cancelled, so its monitor schedule stops before
            // a new one starts.
            if (timer != null) {
                timer.cancel(); // stop an old timer (restart).
                timer = null;
            }

            notifier.onNotify(170, 1, 2, null);

            // create timer and monitor download progress, before the workers start.
            timer = new Timer();
            monitorTask.reset();
            timer.schedule(monitorTask, 500L, 500L);

            // start workers.
            for (i = 0; i < threadCount; i++) {
                // Workers start only after the timer is scheduled and startTime is set, so the
                // monitor covers the whole download.
                workers[i].start();
            }

        } catch (Exception ex) {
            failed = true;    // indicate we failed.
            notifier.onNotify(170, 4, 5, null);
        }
    }
}
