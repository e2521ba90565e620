/*
 * Static logging front end. Most calls check a global gate and a minimum level, print to Android
 * logcat under a wrapped tag, and append the same entry to a file through the nested FileLogger
 * when debugEnabled is set. The trace variants read the caller's class, method and line from the
 * stack and add them to the tag, while the short forms go through println without them. FileLogger
 * picks the target file in getOrCreateLogFile. It shares static state with the outer class
 * (logDir, dailyFiles, currentLogPath, fileIndex), so a new file is started when none is open or
 * when the open one reaches maxFileSize.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging helper that prints to logcat and, when enabled, also appends
 * the logs to files on external storage through {@link FileLogger}.
 */
@SuppressWarnings("ALL")
public class LogUtil {

    /**
     * Used as the location tag when the stack is too short to name a caller.
     */
    public static final String TAG = "LogUtil";

    /**
     * A method logs only when logLevel is at most that method's own level, so the order of these
     * values decides filtering. Setting logLevel to LEVEL_INFO keeps info, warn and error output
     * but drops verbose and debug.
     */
    public static final int LEVEL_VERBOSE = 1;
    /**
     * WARN (4) sits above INFO (3), so a logLevel of LEVEL_WARN drops info output, while warn
     * output still passes at LEVEL_INFO.
     */
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_ERROR = 5;

    /**
     * Larger than every other level, so each check of the form logLevel <= LEVEL_x fails and
     * isEnabled returns false. logError, errorNoTrace and FileLogger.logError compare against
     * LEVEL_OFF itself, so they still print at this value.
     */
    public static final int LEVEL_OFF = Integer.MAX_VALUE;

    /**
     * The lowest level, so by default every level check passes.
     */
    public static int logLevel = LEVEL_VERBOSE;
    /**
     * Prefix and suffix wrap every tag; with these defaults the tag "net" becomes "[net]".
     */
    public static String logPrefix = "[";
    public static String logSuffix = "]";

    /**
     * Switches file output only; logcat output does not depend on it. It starts from the build's
     * debug flag.
     */
    public static boolean debugEnabled = BuildConfig.DEBUG;

    /**
     * Resolved once when the class loads. An empty value makes getOrCreateLogFile return null, so
     * each file write logs an error to logcat instead.
     */
    public static String logDir = getExternalLogDir();

    /**
     * Gives an eight-digit year, month and day stamp for overflow file names. It is one shared
     * instance, not created per call.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * True means the next file write must start a new file. getOrCreateLogFile clears it after
     * creating one and sets it again once that file reaches maxFileSize.
     */
    public static boolean dailyFiles = true;

    /**
     * Absolute path of the file that is appended to while dailyFiles is false.
     */
    public static String currentLogPath = "";

    /**
     * Suffix of the overflow name used when the time-stamped name already exists; reset to 0
     * whenever a new time-stamped file is created.
     */
    public static int fileIndex = 0;

    private static final int MB = 1024 * 1024;
    /**
     * 6 * 1048576 = 6291456 bytes; a file at or above this length makes the next write start a new
     * one.
     */
    public static int maxFileSize = 6 * MB;

    /**
     * Prints to logcat at error priority at any logLevel, with no DebugGate check, and appends to
     * the file when debugEnabled is set.
     */
    public static void logError(String tag, String message) {
        if (logLevel <= LEVEL_OFF) {
            // 在logcat中显示
            Log.e(formatTag(tag), message);
            // 通过开关确定是否在sdcard中写入
            if (debugEnabled) {
                FileLogger.writeLogLine(tag, message);
            }
        }
    }

    /**
     * @param ctx used for get log's root path
     */
    public static void initLogDir(Context ctx) {
        // Dots become slashes, so "a.b.c" gives "a/b/c". The result is joined to the external
        // storage root before it replaces logDir.
        String subDir = ctx.getPackageName().replaceAll("\\.", "\\/");
        // Without mounted external storage the root is empty, so a package "a.b.c" yields
        // "/a/b/c".
        setLogDir(getExternalLogDir() + File.separator + subDir);
    }

    /**
     * @param dir directory the log files are written to
     */
    public static void setLogDir(String dir) {
        // No check is made; an empty dir turns file writes off, because getOrCreateLogFile then
        // returns null.
        logDir = dir;
    }

    /**
     * Switches writing the logs to files on or off.
     *
     * @param enabled
     */
    public static synchronized void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Makes the next file write start a new log file.
     */
    public static void enableDailyFiles() {
        // getOrCreateLogFile then sees true and creates a time-stamped file instead of reusing
        // currentLogPath.
        dailyFiles = true;
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param e
     */
    public static void verboseWithTrace(String tag, Exception e) {
        // DebugGate is checked before the level, so with the gate off nothing reaches logcat or
        // the file, whatever logLevel is.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_VERBOSE) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            // Under Android's runtime the first frames belong to the stack query and to this
            // method, so sts[3] is taken to be the direct caller. Calling this through another
            // helper would report that helper instead of the real call site.
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                // Keeps the text after the last dot: "a.b.Main" gives "Main", and a nested class
                // keeps its "$" part.
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                // The logcat tag joins both parts, for example "[net][Main.run():42]". The message
                // holds only two frames of e, produced by stackTraceToString.
                Log.v(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum),
                        stackTraceToString(e));
            } else {
                // Reached only when fewer than four frames exist; the tag then ends with the
                // wrapped TAG instead of a location.
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                // The file gets the full printStackTrace output, not the two-frame summary.
                FileLogger.writeExceptionLog(tag, e);
            }
        }
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param msg
     */
    public static void verboseWithTraceMessage(String tag, String msg) {
        // Same caller lookup as verboseWithTrace, with msg logged as given instead of a stack
        // summary.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_VERBOSE) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.v(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum), msg);
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeLogLine(tag, msg);
            }
        }
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param e
     */
    public static void warnWithTrace(String tag, Exception e) {
        // Passes when logLevel is 4 or lower, so at every level except LEVEL_ERROR and LEVEL_OFF.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_WARN) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.w(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum),
                        stackTraceToString(e));
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeExceptionLog(tag, e);
            }
        }
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param msg
     */
    public static void warnWithTraceMessage(String tag, String msg) {
        // Warn-priority form of verboseWithTraceMessage, with the same level rule as
        // warnWithTrace.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_WARN) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.w(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum), msg);
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeLogLine(tag, msg);
            }
        }
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param e
     */
    public static void debugWithTrace(String tag, Exception e) {
        // Passes only when logLevel is LEVEL_VERBOSE or LEVEL_DEBUG.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_DEBUG) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.d(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum),
                        stackTraceToString(e));
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeExceptionLog(tag, e);
            }
        }
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param msg
     */
    public static void debugWithTraceMessage(String tag, String msg) {
        // Debug-priority message form; it shares the level rule of debugWithTrace.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_DEBUG) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.d(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum), msg);
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeLogLine(tag, msg);
            }
        }
    }

    public static String getLogDir() {
        return logDir;
    }

    public static boolean isDailyFiles() {
        return dailyFiles;
    }

    /**
     * Returns the value just assigned, as setCurrentLogPath and setFileIndex also do.
     */
    public static boolean setDailyFiles(boolean dailyFiles) {
        return LogUtil.dailyFiles = dailyFiles;
    }

    public static String getCurrentLogPath() {
        return currentLogPath;
    }

    public static String setCurrentLogPath(String currentLogPath) {
        return LogUtil.currentLogPath = currentLogPath;
    }

    public static int getMaxFileSize() {
        return maxFileSize;
    }

    public static int getFileIndex() {
        return fileIndex;
    }

    public static int setFileIndex(int fileIndex) {
        return LogUtil.fileIndex = fileIndex;
    }

    /**
     * Post-increment, so it returns the old index. getOrCreateLogFile ignores the result and reads
     * getFileIndex afterwards, so after a reset the first overflow name ends in "_1".
     */
    public static int nextFileIndex() {
        return fileIndex++;
    }

    /**
     * Formats with the shared yyyyMMdd pattern, not the second-resolution pattern used for newly
     * created files.
     */
    public static String getDateStamp() {
        return formatDate();
    }

    /**
     * Delegates to wrapTag, so a null or empty tag is replaced by the caller's simple class name.
     */
    public static String formatTag(String tag) {
        return wrapTag(tag);
    }

    /**
     * Writes entries to the current log file. Its writer methods are static synchronized and so
     * lock FileLogger.class, while file selection locks LogUtil.class, which also guards the
     * shared file state.
     */
    public static class FileLogger {

        /**
         * append log message to log file
         */
        public static void logMessage(String message) {
            // Resolves to the one-argument logError below, so the message only goes to logcat;
            // nothing is written to a file.
            logError(message);
        }

        public static File getOrCreateLogFile() {
            // Checked before the lock is taken: an empty or null log dir yields null, and each
            // writer reports that to logcat.
            if (TextUtils.isEmpty(getLogDir())) {
                return null;
            }
            synchronized (LogUtil.class) {
                // While a file is open, its path is reused until it reaches maxFileSize. A missing
                // file has length 0, so it is reused too.
                if (!isDailyFiles()) {
                    File logFile = new File(getCurrentLogPath());
                    if (logFile.length() >= getMaxFileSize()) {
                        // The recursive call finds dailyFiles true and goes to the creation
                        // branch, so it recurses at most once; the class lock is reentrant.
                        setDailyFiles(true);
                        return getOrCreateLogFile();
                    } else {
                        return logFile;
                    }

                }

                // Files sit directly in logDir, which mkdirs creates together with any missing
                // parents.
                File dayDir = new File(getLogDir());
                if (!dayDir.exists()) {
                    dayDir.mkdirs();
                }

                // Names have one-second resolution: year_month_day-hour_minute_second followed by
                // ".log".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
                String dateStamp = dateFormat.format(new Date());
                File logPath = new File(dayDir.getAbsolutePath() + File.separator + dateStamp + ".log");

                if (!logPath.exists()) {
                    try {
                        // On success the new file becomes current: the index is reset, dailyFiles
                        // is cleared and the path is stored. If creation throws, none of this
                        // changes and the path is still returned.
                        logPath.createNewFile();
                        setFileIndex(0);
                        setDailyFiles(false);
                        setCurrentLogPath(logPath.getAbsolutePath());
                    } catch (IOException e) {
                        logError("createFile error , " + e.getMessage());

                    }
                } else {
                    // Reached when a file with this second's name exists. The name becomes the
                    // eight-digit date plus "_" and the next index, such as "_1.log". That file is
                    // created by the writer's append. dailyFiles stays true, so each further call
                    // within the same second takes a higher index.
                    if (isDailyFiles()) {
                        nextFileIndex();
                        logPath = new File(dayDir.getAbsolutePath() + File.separator + getDateStamp() + "_" + getFileIndex() + ".log");
                    }
                }

                return logPath;
            }

        }

        /**
         * Prints the message to logcat as an error.
         *
         * @param message
         */
        public static void logError(String message) {
            if (logLevel <= LEVEL_OFF) {
                // The message doubles as the tag and is wrapped by formatTag, so "x" prints under
                // the tag "[x]".
                Log.e(formatTag(message), message);
            }
        }

        /**
         * check sd card availds ,then write exception to sd card
         */
        public static synchronized void writeExceptionLog(String tag, Exception e) {
            // Each entry starts on a new line with "[tag] " followed by the full stack trace.
            // Unlike writeLogLine it carries no time stamp. The file is opened in append mode and
            // closed on each call.
            File logPath = getOrCreateLogFile();
            if (logPath != null) {
                try {
                    FileWriter fw = new FileWriter(logPath, true);
                    PrintWriter pw = new PrintWriter(fw);
                    pw.append("\n");
                    pw.append(LogUtil.getLogPrefix()).append(tag).append(LogUtil.getLogSuffix()).append(" ");
                    e.printStackTrace(pw);
                    pw.flush();
                    pw.close();
                    fw.close();
                } catch (IOException ex) {
                    logError("writeLog error, " + ex.getMessage());
                }
            } else {
                logError("writeLog error, due to the file dir is error");
            }
        }

        /**
         * check sd card availds ,then write logs to sd card
         */
        public static synchronized void writeLogLine(String tag, String message) {
            // Each entry is CRLF, a "yyyy-MM-dd HH:mm:ss " time, "[tag] ", the message and CRLF,
            // appended and closed on each call.
            File logPath = getOrCreateLogFile();
            if (logPath != null) {
                FileWriter fw = null;
                try {
                    fw = new FileWriter(logPath, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.append("\r\n");
                    bw.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault()).format(new Date()));
                    bw.append(LogUtil.getLogPrefix()).append(tag).append(LogUtil.getLogSuffix()).append(" ");
                    bw.append(message);
                    bw.append("\r\n");
                    bw.flush();

                    bw.close();
                    fw.close();
                } catch (IOException e) {
                    logError("writeLog error, " + e.getMessage());
                } finally {
                    // Closes the writer when an exception cut the try short. After a normal run it
                    // was already closed, and a second close has no effect.
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else {
                logError("writeLog error, due to the file dir is error");
            }

        }

        /**
         * check sd car availds ,then write exception to sd card
         */
        public static synchronized void writeLogLineWithException(String tag, String message, Exception exception) {
            // Same line layout as writeLogLine, followed by the full stack trace of exception.
            File logPath = getOrCreateLogFile();
            if (logPath != null) {
                try {
                    FileWriter fw = new FileWriter(logPath, true);
                    PrintWriter pw = new PrintWriter(fw);
                    pw.append("\r\n");
                    pw.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault()).format(new Date()));
                    pw.append(LogUtil.getLogPrefix()).append(tag).append(LogUtil.getLogSuffix()).append(" ");
                    pw.append(message);
                    pw.append("\r\n");
                    exception.printStackTrace(pw);
                    pw.flush();
                    pw.close();
                    fw.close();
                } catch (IOException e) {
                    logError("writeLog error, " + e.getMessage());
                }
            } else {
                logError("writeLog error, due to the file dir is error");
            }

        }

    }

    public static String formatDate() {
        return dateFormat.format(new Date());
    }

    /**
     * Same value as getLogDir.
     */
    public static String getLogDirPath() {
        return LogUtil.logDir;
    }

    public static String stackTraceToString(Exception e) {
        StringBuilder builder = new StringBuilder();
        // Output begins with a newline and e.toString(), then up to two "class.method[line]"
        // lines. An exception with an empty stack gets only the header.
        StackTraceElement[] parentStack = e.getStackTrace();
        builder.append("\n");
        builder.append(e.toString());
        builder.append("\n");
        int num = 0;
        // only the first two frames are kept
        for (StackTraceElement parent : parentStack) {
            builder.append(parent.getClassName());
            builder.append(".");
            builder.append(parent.getMethodName());
            builder.append("[");
            builder.append(parent.getLineNumber());
            builder.append("]");
            builder.append("\n");
            num++;
            if (num >= 2) {
                break;
            }
        }

        // Only the presence of a cause is checked. The text after "Caused by: " is the cause's
        // own description, and the cause's trace is not printed.
        if (e.getCause() != null) {
            builder.append("Caused by: ");
            builder.append(e.getCause().toString());
        }

        return builder.toString();
    }

    /**
     * getSDCardPath
     */
    public static String getExternalLogDir() {
        // The root path comes back only when external storage is mounted. Otherwise the result is
        // empty, and a logDir set from it disables file output.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        // 判断sd卡是否存在
        if (sdCardExist) {
            String exterStorageDir = Environment.getExternalStorageDirectory().getPath();
            return exterStorageDir;
        } else {
            return "";
        }
    }

    /**
     * Walks the frames from the top, sets the flag at the first LogUtil frame and returns the
     * first later frame outside LogUtil. startsWith also matches nested classes such as
     * LogUtil$FileLogger. Without such a frame it falls back to frames[0].
     */
    private static String callerClassName() {
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        boolean inLogUtil = false;
        for (StackTraceElement frame : frames) {
            if (frame.getClassName().startsWith(LogUtil.class.getName())) {
                inLogUtil = true;
            } else if (inLogUtil) {
                return frame.getClassName();
            }
        }
        return frames[0].getClassName();
    }

    public static String wrapTag(String tag) {
        String tagWrapped;
        // TextUtils.isEmpty is also true for null, so a null or empty tag is replaced by the
        // simple class name of the first calling frame outside this class. Otherwise the tag is
        // only wrapped: "X" gives "[X]" with the default prefix and suffix.
        if (TextUtils.isEmpty(tag) && Thread.currentThread().getStackTrace().length > 0) {
            String clazz = callerClassName();
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
            tagWrapped = logPrefix + clazz + logSuffix;
        } else {
            tagWrapped = logPrefix + tag + logSuffix;
        }

        return tagWrapped;
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param e
     */
    public static void infoWithTrace(String tag, Exception e) {
        // Passes when logLevel is 3 or lower: verbose, debug or info.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_INFO) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.i(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum),
                        stackTraceToString(e));
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeExceptionLog(tag, e);
            }
        }

    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param msg
     */
    public static void infoWithTraceMessage(String tag, String msg) {
        // Info-priority message form with the same level rule as infoWithTrace.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_INFO) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.i(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum), msg);
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeLogLine(tag, msg);
            }
        }
    }

    public static class StorageUtil {

        public static String getSdCardPath() {
            String sdCardPath;
            // A path is returned for emulated storage or mounted external storage.
            // Otherwise "" is returned after a logcat notice.
            if (isStorageEmulated() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                sdCardPath = Environment.getExternalStorageDirectory().getPath();
                return sdCardPath;
            } else {
                // logMessage only prints to logcat, so this notice never reaches a file.
                FileLogger.logMessage("please check if sd card is not mounted");
                return "";
            }

        }

        public static boolean isStorageEmulated() {
            return Environment.isExternalStorageEmulated();
        }

    }

    /**
     * Logs the exception as an error without the caller's location.
     *
     * @param tag
     * @param e
     */
    public static void errorNoTrace(String tag, Exception e) {
        // Like logError, it skips DebugGate and logs at any logLevel. Logcat gets the two-frame
        // summary and the file gets the full trace.
        if (logLevel <= LEVEL_OFF) {
            Log.e(formatTag(tag), stackTraceToString(e));
            if (debugEnabled) {
                FileLogger.writeExceptionLog(tag, e);
            }
        }
    }

    /**
     * tag : callClass name
     * message is error description
     *
     * @param tag
     * @param message
     * @param e
     */
    public static void errorWithCause(String tag, String message, Exception e) {
        // Log.e receives e as its throwable, so logcat shows the message and e's full trace; the
        // file gets the same through writeLogLineWithException.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_ERROR) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.e(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum), message,
                        e);
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                LogUtil.FileLogger.writeLogLineWithException(tag, message, e);
            }
        }
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param e
     */
    public static void errorWithTrace(String tag, Exception e) {
        // Passes at every level except LEVEL_OFF, because LEVEL_ERROR is the highest real level.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_ERROR) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.e(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum),
                        stackTraceToString(e));
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeExceptionLog(tag, e);
            }
        }
    }

    /**
     * 输出trace类型日志
     *
     * @param tag
     * @param msg
     */
    public static void errorWithTraceMessage(String tag, String msg) {
        // Error-priority message form; it shares errorWithTrace's level rule.
        if (!DebugGate.isEnabled()) return;
        if (logLevel <= LEVEL_ERROR) {
            String methodName = "";
            int lineNum = 0;
            String className = "";
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            boolean foundit = false;
            if (sts.length >= 4) {
                className = sts[3].getClassName();
                className = className.substring(className.lastIndexOf(".") + 1);
                methodName = sts[3].getMethodName();
                lineNum = sts[3].getLineNumber();
                foundit = true;
            }

            if (foundit) {
                Log.e(logPrefix + tag + logSuffix + formatTag(className + "." + methodName + "():" + lineNum), msg);
            } else {
                Log.e(logPrefix + tag + logSuffix + formatTag(TAG), "Stack to shallow");
            }

            if (debugEnabled) {
                FileLogger.writeLogLine(tag, msg);
            }
        }
    }

    public static String getLogSuffix() {
        return logSuffix;
    }

    public static String getLogPrefix() {
        return logPrefix;
    }


    /**
     * The short forms that callers use: one line at a level, with no caller location, kept in the
     * log file too when debugEnabled is set.
     */
    private static void println(int priority, int level, String tag, String msg) {
        // Returns early when the gate is off or logLevel is above this call's level.
        // String.valueOf shows a null msg as "null" in logcat.
        if (!DebugGate.isEnabled() || logLevel > level) return;
        Log.println(priority, logPrefix + tag + logSuffix, String.valueOf(msg));
        if (debugEnabled) {
            FileLogger.writeLogLine(tag, msg);
        }
    }

    /**
     * verbose, trace and print are the same call, as are info, notice and log, and error and e.
     */
    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, LEVEL_VERBOSE, tag, msg);
    }

    public static void trace(String tag, String msg) {
        println(Log.VERBOSE, LEVEL_VERBOSE, tag, msg);
    }

    public static void print(String tag, String msg) {
        println(Log.VERBOSE, LEVEL_VERBOSE, tag, msg);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, LEVEL_WARN, tag, msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, LEVEL_INFO, tag, msg);
    }

    public static void notice(String tag, String msg) {
        println(Log.INFO, LEVEL_INFO, tag, msg);
    }

    public static void log(String tag, String msg) {
        println(Log.INFO, LEVEL_INFO, tag, msg);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, LEVEL_DEBUG, tag, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, LEVEL_ERROR, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, LEVEL_ERROR, tag, msg);
    }

    public static void error(String tag, Throwable e) {
        // Log.getStackTraceString gives the full trace with causes, unlike the two frames from
        // stackTraceToString.
        println(Log.ERROR, LEVEL_ERROR, tag, Log.getStackTraceString(e));
    }

    public static void exception(String tag, Throwable e) {
        println(Log.ERROR, LEVEL_ERROR, tag, Log.getStackTraceString(e));
    }

    public static void error(String tag, String msg, Throwable e) {
        // Both names produce one error entry: msg, a newline, then the trace.
        errorWithException(tag, msg, e);
    }

    public static void errorWithException(String tag, String msg, Throwable e) {
        println(Log.ERROR, LEVEL_ERROR, tag, msg + "\n" + Log.getStackTraceString(e));
    }

    public static void warnWithException(String tag, String msg, Throwable e) {
        // Warn-level form of errorWithException.
        println(Log.WARN, LEVEL_WARN, tag, msg + "\n" + Log.getStackTraceString(e));
    }

    public static boolean isEnabled() {
        // Only the gate and LEVEL_OFF are checked; any other level counts as enabled.
        return DebugGate.isEnabled() && logLevel != LEVEL_OFF;
    }

    public static boolean isLoggable() {
        return isEnabled();
    }

    public static boolean isDebugEnabled() {
        // True only at LEVEL_VERBOSE or LEVEL_DEBUG, and only while isEnabled holds.
        return isEnabled() && logLevel <= LEVEL_DEBUG;
    }
}
