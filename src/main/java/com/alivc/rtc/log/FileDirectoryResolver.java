/*
 * Resolves an app storage directory once, caches it statically, and creates an Ali_RTC_INFO
 * subdirectory in it on a background thread. Later calls return the cached path for any non-null
 * context.
 */
package com.alivc.rtc.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileDirectoryResolver {
    private static String cachedDir = "";

    private static String getInternalDirectory(Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            return filesDir.getPath();
        }
        return "";
    }

    private static boolean ensureInfoDir(String s) {
        if (s.isEmpty())
            return false;
        File file = new File(s + "/" + "Ali_RTC_INFO");
        if (file.exists()) {
            LogRouter.logInfo("AlivcFileUtils", String.format("%s exist: %s", "Ali_RTC_INFO", file.getPath()));
            return true;
        }
        boolean mkdirs = file.mkdirs();
        LogRouter.logInfo("AlivcFileUtils", String.format("%s create in %s with result: %b", "Ali_RTC_INFO", file.getPath(), Boolean.valueOf(mkdirs)));
        return mkdirs;
    }

    public static String getDiskFileDir(Context context) {
        if (context == null)
            return "";
        // An empty cache means no path has been found yet, so a failed resolution is retried on
        // later calls.
        if (!cachedDir.isEmpty())
            return cachedDir;
        String path = "";
        // Internal storage is used only when external storage is unmounted and removable.
        // Otherwise the external files dir is used, and path stays empty if that dir is null.
        if (!"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            path = getInternalDirectory(context);
        } else {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null)
                path = externalFilesDir.getPath();
        }
        LogRouter.logInfo("AlivcFileUtils", String.format("getDiskFileDir : %s", path));
        cachedDir = path;
        // The method returns before the subdirectory exists. The thread reads cachedDir when it
        // runs and serializes directory creation on the class lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileDirectoryResolver.class) {
                    ensureInfoDir(cachedDir);
                }
            }
        }).start();
        return cachedDir;
    }
}
