package org.webrtc.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The engine's log once the native library is loaded. Each line goes to logcat and, when its level
 * reaches the current one, to the log file of the directory set (the app's files directory until
 * one is set). Levels follow AliRtcLogLevel: 3 info, 4 warn, 5 error, 7 none; debug lines are 2.
 */
public class AlivcLog {
    public static final String LOG_FILE_NAME = "alivc_rtc.log";

    /**
     * Default 3: info, warn and error reach the file, debug only logcat; 7 keeps every line out,
     * as none is above 5.
     */
    private static int logLevel = 3;
    private static int logEnv = 0;
    private static boolean uploadEnabled = true;
    private static String uploadAppId = "";
    /**
     * Empty means unset: getLogFile() then falls back to the app's files directory.
     */
    private static String logDirPath = "";
    private static Context appContext;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        // Logcat always gets the line, whatever the level.
        write(2, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write(3, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        write(4, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write(5, "E", tag, msg);
    }

    public static synchronized void enableUpload(boolean enable) {
        uploadEnabled = enable;
    }

    public static synchronized void setUploadAppID(String appId) {
        uploadAppId = appId == null ? "" : appId;
    }

    /**
     * Hands the log file to the log server; does nothing while upload is disabled.
     */
    public static synchronized void uploadLog() {
        File file = getLogFile();
        // Also skipped before the first line is written, as the file doesn't exist yet.
        if (!uploadEnabled || file == null || !file.exists()) {
            Log.i("AlivcLog", "uploadLog skipped, enabled: " + uploadEnabled);
            return;
        }
        boolean sent = LogUploadServer.upload(uploadAppId, logEnv, file);
        Log.i("AlivcLog", "uploadLog " + file.getPath() + " result: " + sent);
    }

    /**
     * Returns 0 when the directory exists or was created, -1 otherwise (the old one is kept).
     */
    public static synchronized int setLogDirPath(String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        File dir = new File(path);
        // mkdirs() also creates missing parents, e.g. a/b/c when only a exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e("AlivcLog", "setLogDirPath failed: " + path);
            return -1;
        }
        logDirPath = dir.getPath();
        return 0;
    }

    public static synchronized void changeLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized void setLogEnv(int env) {
        logEnv = env;
    }

    public static synchronized void setAppContext(Context context) {
        // Keeps the application context, so no Activity is held by this static field.
        appContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The file lines are written to, or null when neither a directory nor a context is set.
     */
    public static synchronized File getLogFile() {
        if (!logDirPath.isEmpty()) {
            return new File(logDirPath, LOG_FILE_NAME);
        }
        if (appContext != null && appContext.getFilesDir() != null) {
            return new File(appContext.getFilesDir(), LOG_FILE_NAME);
        }
        return null;
    }

    private static synchronized void write(int level, String levelName, String tag, String msg) {
        // Lower levels are dropped: at level 4, i (3) and d (2) lines stay out of the file.
        if (level < logLevel) {
            return;
        }
        File file = getLogFile();
        if (file == null) {
            return;
        }
        // Locale.US keeps the timestamp's digits ASCII under any default locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Append mode; the file is opened and closed for each line.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + levelName + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Straight to logcat: AlivcLog.e here would call write() again.
            Log.e("AlivcLog", "write log failed: " + e);
        }
    }
}
