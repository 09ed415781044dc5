package com.renvovan.player.utils;

import android.util.Log;

/**
 * The player's log: lines go to logcat.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
