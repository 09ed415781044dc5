package com.alivc.live.biz.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

/**
 * Device figures for the push statistics.
 */
public class DeviceUtils {

    /** @return the memory this process uses, in KB; 0 without a context */
    public static int getMemoryUsage(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        // getTotalPss is in KB; only one pid was asked for, so only the first entry matters, and 0
        // when none came back.
        return infos == null || infos.length == 0 ? 0 : infos[0].getTotalPss();
    }
}
