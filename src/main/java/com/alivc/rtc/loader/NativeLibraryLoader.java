/*
 * Loads the bundled native library once per process, and after a successful load schedules the
 * logging setup through ThreadUtils. The static loaded flag short-circuits later calls; a failed
 * load leaves it false, so the next call tries again. Each step is bracketed by write and flush
 * calls on a shared LogSink.
 */
package com.alivc.rtc.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;
import com.aliyun.common.AlivcNativeLoader;

import org.webrtc.ali.ThreadUtils;

public class NativeLibraryLoader {
    private final static LogSink timer = new LogSink("AbstractNativeLoader");
    /**
     * Set only by load; once true, every later call returns true without loading again.
     */
    public static boolean loaded = false;

    /**
     * The application context, not the caller's context, is passed on and captured by the
     * background logging task.
     */
    public static boolean load(Context context, String soPath) {
        if (loaded) {
            return true;
        }

        // The log configuration is applied only when this load succeeds.
        loaded = loadNamedLibrary(context.getApplicationContext(), "all_in_one");
        if (loaded) {
            saveLoadSuccess(context.getApplicationContext());
            return true;
        }

        return false;
    }

    private static boolean loadNamedLibrary(Context context, String name) {
        return loadLocalLibrary(name);
    }

    /**
     * Returns the result of AlivcNativeLoader.loadLibrary and logs success or failure through
     * android.util.Log, since the native logging may not be set up yet.
     */
    private static boolean loadLocalLibrary(String libName) {
        timer.write("loadInternalLibrary");

        boolean load = AlivcNativeLoader.loadLibrary(libName);

        timer.flush();

        if (load) {
            Log.d("AbstractNativeLoader", "[loadLocalLibrary]Load Internal System.loadLibrary success. ");
            return true;
        } else {
            Log.e("AbstractNativeLoader", "[loadLocalLibrary]Load Internal System.loadLibrary failed. ");
            return false;
        }
    }

    /**
     * The LogSink write is flushed right after the task is handed off.
     */
    private static void saveLoadSuccess(Context context) {
        timer.write("loadSuccessSave");

        // The log setup runs as the task passed to ThreadUtils.runInBackground. It sets the context
        // first, then the env, directory, level and upload flag, and logs the pending text last.
        ThreadUtils.runInBackground(() -> {
            LogRouter.setAppContext(context);
            LogRouter.setLogEnv(LogRouter.logEnv);
            String dirPath = LogRouter.logDirPath;
            if (!TextUtils.isEmpty(dirPath)) {
                LogRouter.setLogDirPath(dirPath);
            }
            LogRouter.changeLogLevel(LogRouter.uploadLevel);
            LogRouter.setUploadEnabled(LogRouter.uploadEnabled);
            LogRouter.logInfo("AbstractNativeLoader", LogRouter.pendingLog.toString());
        });

        timer.flush();
    }
}
