package org.webrtc.utils;

import android.os.Build;

/**
 * What the system this runs on allows.
 */
public class SystemVersion {
    /** True on Android 4.4 and older, where the beauty filter can't run. */
    public static boolean isKitKatOrOlder() {
        // KITKAT is API 19, so 19 and every lower level count.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True from Android 9 on, where the system cuts a background app off the camera and the
     * microphone, so the engine must hear when the app goes to the background and back.
     */
    public static boolean isPieOrNewer() {
        // P is API 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
