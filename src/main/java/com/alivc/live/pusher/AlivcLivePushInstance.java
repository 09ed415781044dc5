package com.alivc.live.pusher;

import android.os.Build;

import com.alivc.rtc.AliRtcEngine;
import com.aliyun.common.AlivcNativeLoader;

/**
 * Process-wide facts and set-up of the pusher.
 */
public class AlivcLivePushInstance {

    /**
     * Guarded by the class lock of loadLibrariesOnce; becomes true only after a load succeeds.
     */
    private static boolean librariesLoaded = false;

    /** Loads the native library the pusher's native parts live in; a failed load is tried again. */
    public static synchronized void loadLibrariesOnce() {
        if (!librariesLoaded) {
            librariesLoaded = AlivcNativeLoader.loadLibrary("all_in_one");
        }
    }

    public static String getSdkBuildInfo() {
        return "live pusher (RTC mode), engine " + AliRtcEngine.getSdkVersion();
    }

    /**
     * Read from android.os.Build on each call; nothing is cached.
     */
    public static String getSdkContextInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
                + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
