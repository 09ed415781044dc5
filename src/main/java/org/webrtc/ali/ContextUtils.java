package org.webrtc.ali;

import android.content.Context;

/**
 * Holds the application context, set by the engine when it is created.
 */
public class ContextUtils {
    private static volatile Context appContext;

    public static void initialize(Context context) {
        // Keeps the application context rather than the one given, so a short-lived context is not
        // held; null clears it.
        appContext = context == null ? null : context.getApplicationContext();
    }

    /** The application context, or null before the engine has set it. */
    public static Context getApplicationContext() {
        return appContext;
    }
}
