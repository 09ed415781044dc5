/*
 * Static logging facade whose every method is synchronized on the class and routes calls by
 * NativeLibraryLoader.loaded. Before the native library is loaded, messages go to android.util.Log
 * and are also appended to pendingLog, and settings are kept in the static fields. Afterward,
 * calls go straight to AlivcLog. The app id and context setters keep nothing while waiting, so
 * values passed then are not held by this class.
 */
package com.alivc.rtc.log;

import android.content.Context;
import android.util.Log;

import com.alivc.rtc.loader.NativeLibraryLoader;
import org.webrtc.utils.AlivcLog;

public class LogRouter {
    /**
     * Holds messages without their tags, one per line; this class only appends to it and never
     * clears it.
     */
    public static StringBuffer pendingLog = new StringBuffer();
    /**
     * These defaults hold until a setter changes them. All but logDirPath are updated on every
     * call, while logDirPath is written only while the library is unloaded.
     */
    public static String logDirPath = "";
    public static int uploadLevel = 3;
    public static int logEnv = 0;
    public static boolean uploadEnabled = true;

    public synchronized static void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
        // The flag is stored before this check, so it is kept even when the native call is
        // skipped.
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "uploadLog,waiting LoadLibrary");
        } else {
            AlivcLog.enableUpload(enabled);
        }
    }

    public synchronized static void setUploadAppId(String appId) {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "setUploadAppID,waiting LoadLibrary");
        } else {
            AlivcLog.setUploadAppID(appId);
        }
    }

    public synchronized static void uploadLog() {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "uploadLog,waiting LoadLibrary");
        } else {
            AlivcLog.uploadLog();
        }
    }

    public synchronized static int setLogDirPath(String path) {
        if (!NativeLibraryLoader.loaded) {
            logDirPath = path;
            Log.i("AlivcLog", "setLogDirPath,waiting LoadLibrary");
            return 0;
        } else {
            // Returns the native result once loaded; before that, 0 is returned and the path is
            // only remembered.
            return AlivcLog.setLogDirPath(path);
        }
    }

    public synchronized static void changeLogLevel(int level) {
        // Stored even before the native load, which replays it.
        uploadLevel = level;
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "changeLogLevel,waiting LoadLibrary");
        } else {
            AlivcLog.changeLogLevel(level);
        }
    }

    public synchronized static void setLogEnv(int env) {
        logEnv = env;
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "setLogLevel,waiting LoadLibrary");
        } else {
            AlivcLog.setLogEnv(env);
        }
    }

    public synchronized static void setAppContext(Context context) {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "setAppContext,waiting LoadLibrary");
        } else {
            AlivcLog.setAppContext(context);
        }
    }

    /**
     * Same routing as the other log levels: the pending buffer receives only the message, not the
     * tag.
     */
    public synchronized static void logDebug(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.d(tag, message);
            pendingLog.append(message).append("\n");
        } else {
            AlivcLog.d(tag, message);
        }
    }

    public synchronized static void logInfo(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.i(tag, message);
            pendingLog.append(message).append("\n");
        } else {
            AlivcLog.i(tag, message);
        }
    }

    public synchronized static void logWarn(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.w(tag, message);
            pendingLog.append(message).append("\n");
        } else {
            AlivcLog.w(tag, message);
        }
    }

    public synchronized static void logError(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.e(tag, message);
            pendingLog.append(message).append("\n");
        } else {
            AlivcLog.e(tag, message);
        }
    }
}
