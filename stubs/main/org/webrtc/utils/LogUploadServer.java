package org.webrtc.utils;

import android.util.Log;

import java.io.File;

/**
 * Stand-in for the log upload server, which can't be had here: it takes the file AlivcLog hands it,
 * logs what would be sent and answers that nothing was uploaded.
 */
public class LogUploadServer {
    public static boolean upload(String appId, int env, File file) {
        Log.i("LogUploadServer", "no log server: appId=" + appId + " env=" + env + " file=" + file.getPath()
                + " (" + file.length() + " bytes) not sent");
        return false;
    }
}
