/*
 * Runs shell command strings through sh -c and reads their output as text lines. execForFirstLine
 * reads only the first stdout line and destroys the process, while execAndCollect reads all
 * stdout, then all stderr gathered by a drainInBackground thread, optionally forwarding each line
 * to a Handler. Streams are closed with closeQuietly in finally blocks so close failures do not
 * replace the result.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShellExecutor {
    public static final String TAG = "CommShell";

    /**
     * Returns the first stdout line, null when the command prints nothing, and an empty string
     * when the process cannot be started.
     */
    public static final String execForFirstLine(String cmd) {
        List<String> list = new ArrayList<String>();
        String[] args = {"sh", "-c", cmd};
        try {
            final Process process = Runtime.getRuntime().exec(args);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line = in.readLine();
                return line;
            } finally {
                // The process is destroyed right after the first line, so a longer-running command
                // is cut off.
                process.destroy();
                closeQuietly(in);
                closeQuietly(process.getErrorStream());
                closeQuietly(process.getOutputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs cmd through sh -c and returns its stdout and stderr lines (execAndCollect without a
     * handler).
     */
    public static final List<String> execute(String cmd) {
        return execAndCollect(cmd, null);
    }

    /**
     * 执行一个命令COMMAND，返回命令结果，list中包含的是每一行
     */
    public static final List<String> execAndCollect(String cmd, Handler handler) {
        List<String> list = new ArrayList<String>();
        String[] args = {"sh", "-c", cmd};
        try {
            final Process process = Runtime.getRuntime().exec(args);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The drain thread closes stderr itself, which is why the finally block below only
            // closes stdout and stdin.
            final BufferedReader errIn = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final List<String> errLines = new ArrayList<String>();
            Thread errReader = drainInBackground(errIn, errLines);
            String line = null;
            try {
                while ((line = in.readLine()) != null) {
                    if (line != null) {
                        if (handler != null) {
                            // Each line goes out as its own Message with what 1 and the text under
                            // the Bundle key Result, before it is added to the list.
                            Message message = new Message();
                            message.what = 1;
                            Bundle data = new Bundle();
                            data.putString("Result", line);
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                        list.add(line);
                    }
                }

                // join waits for stderr to reach its end and makes the drain thread's additions to
                // errLines visible here before they are read.
                errReader.join();
                // Stderr lines come after all stdout lines, so the list does not keep the order
                // the command wrote them in.
                for (String errLine : errLines) {
                    line = errLine;
                    if (line != null) {
                        if (handler != null) {
                            Message message = new Message();
                            message.what = 1;
                            Bundle data = new Bundle();
                            data.putString("Result", line);
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                        list.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                // On interruption the flag is restored and the stderr lines are skipped; the
                // stdout lines read so far are still returned.
                Thread.currentThread().interrupt();
            } finally {
                process.destroy();
                closeQuietly(in);
                closeQuietly(process.getOutputStream());
            }
        } catch (IOException e) {
            // If the process cannot be started the empty list is returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Starts a thread that reads in to its end into lines and then closes it, so that a command's
     * standard error cannot fill its pipe while the caller reads standard output.
     */
    static Thread drainInBackground(final BufferedReader in, final List<String> lines) {
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(in);
                }
            }
        };
        reader.start();
        return reader;
    }

    /**
     * Accepts null and swallows any IOException from close.
     */
    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
