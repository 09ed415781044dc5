package com.aliyun.common;

import android.util.Log;

/**
 * Loads a native library by its short name.
 */
public class AlivcNativeLoader {
    /**
     * Returns false, after logging why, when the library can't be loaded.
     */
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            Log.e("AlivcNativeLoader", "loadLibrary " + name + " failed: " + t);
            return false;
        }
    }
}
