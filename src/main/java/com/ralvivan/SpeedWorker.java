/*
 * Each worker loops over attempts: it opens a connection, checks the status and drains the body
 * into the shared byte counter. A timeout calls decrementRetry and loops back to a new attempt.
 * Any other I/O error or a bad status ends the whole test through fail.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One download connection of SpeedTestThread: fetches SpeedTestThread.url once, adding every
 * byte read to the shared counter, until the file ends or the test is stopped (failed set).
 * A connect or read timeout retries while the shared retry budget lasts.
 */
public class SpeedWorker extends Thread {

    public int port;

    public SpeedWorker(int port) {
        this.port = port;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        // The flag is read before each attempt, so a failure set by another worker stops this one
        // before it reconnects.
        while (!SpeedTestThread.failed) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(SpeedTestThread.url).openConnection();
                conn.setUseCaches(false);
                conn.setConnectTimeout(SpeedTestThread.connectTimeout);
                conn.setReadTimeout(SpeedTestThread.readTimeout);
                int responseCode = conn.getResponseCode();
                // Only 200 or 206 is accepted; any other status fails the test with arg2 6 and the
                // status code as text, e.g. "404".
                if (HttpURLConnection.HTTP_OK != responseCode && HttpURLConnection.HTTP_PARTIAL != responseCode) {
                    fail(6, "" + responseCode);
                    return;
                }
                InputStream in = conn.getInputStream();
                int read;
                // failed is checked again after every buffer, so a stop takes effect within one
                // read of at most 8192 bytes.
                while (!SpeedTestThread.failed && (read = in.read(buffer)) != -1) {
                    SpeedTestThread.addBytes(read);
                }
                in.close();
                break;
            } catch (SocketTimeoutException e) {
                SpeedTestThread.decrementRetry();
            } catch (IOException e) {
                fail(5, e.getMessage());
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Reached after a full download or when failed stopped the loop; the status-error and
        // I/O-error paths return before it and are not counted.
        SpeedTestThread.incrementCompleted();
    }

    /**
     * Synchronized on the class, so when several workers fail at once only the first sets failed
     * and sends notification 170 with arg1 4.
     */
    private static synchronized void fail(int arg2, String reason) {
        if (!SpeedTestThread.failed) {
            SpeedTestThread.failed = true;
            SpeedTestThread.notifier.onNotify(170, 4, arg2, reason);
        }
    }
}
