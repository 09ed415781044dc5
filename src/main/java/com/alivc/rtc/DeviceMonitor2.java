package com.alivc.rtc;

import android.content.Context;

import com.alivc.rtc.log.LogRouter;

import java.io.Serializable;

/**
 * Sampling is not performed here; both loads stay 0 and startMonitor only logs the interval.
 */
public class DeviceMonitor2 implements Serializable {
    private float cpuLoad = 0;
    private float processLoad = 0;

    final static int[] sleepIntervals = new int[]{
            32, 544, 32, 32, 32,
            32, 32, 32, 32, 8224,
            32, 8224, 32, 8224, 8224,
            32, 32, 32, 32, 8224,
            32, 8224, 32,
    };

    final static int[] idleIntervals = new int[]{

            288, 8224, 8224, 8224,
            8224, 8224, 8224, 8224
    };
    /**
     * These sample buffers are never read in the methods shown.
     */
    private final long[] cpuStatsCurrent = new long[7];
    private final long[] cpuStatsPrevious = new long[6];

    DeviceMonitor2() {
    }

    private void initDeviceMonitor(Context context, int sampleTime) {
        LogRouter.logInfo("initDeviceMonitor", "cpu_interval=" + sampleTime);
    }

    public void reset() {
    }

    public void startMonitor(Context context, int sampleTime) {
        initDeviceMonitor(context, sampleTime);
    }

    /**
     * Always returns 0, since processLoad is never updated.
     */
    float getProcessLoad() {
        return processLoad;
    }

    float getCpuLoad() {
        return cpuLoad;
    }

}
