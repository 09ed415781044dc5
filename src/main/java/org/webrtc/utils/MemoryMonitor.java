package org.webrtc.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Memory monitor: samples the process's resident memory (VmRSS of /proc/self/status) and the
 * device's total memory (ActivityManager) at a fixed interval, in KB.
 */
public class MemoryMonitor {
    private final Context context;
    private Timer timer;
    private volatile long usedKb = 0;
    private volatile long totalKb = 0;
    private volatile long peakKb = 0;

    public MemoryMonitor(Context context) {
        this.context = context;
    }

    /** Starts sampling every intervalMs, with a first sample at once. */
    public synchronized void start(int intervalMs) {
        // A second start while running is ignored, its interval included.
        if (timer != null) {
            return;
        }
        timer = new Timer("AliRtcMemoryMonitor", true);
        // Timer.schedule throws on a period of 0 or less, so such an interval becomes 1 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, 0, Math.max(intervalMs, 1));
    }

    /** Stops sampling; the last values stay. */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer can't be reused; the next start() makes a new one.
            timer = null;
        }
    }

    /** Memory used by the process, KB. */
    public long getUsedKb() {
        return usedKb;
    }

    /** Memory of the device, KB. */
    public long getTotalKb() {
        return totalKb;
    }

    /** The most the process used since sampling started, KB. */
    public long getPeakKb() {
        return peakKb;
    }

    private void sample() {
        long used = readResidentKb();
        usedKb = used;
        // Never reset, not even by stop(); a failed read's 0 can't lower it.
        peakKb = Math.max(peakKb, used);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes: 4294967296 / 1024 = 4194304 KB.
            totalKb = memoryInfo.totalMem / 1024;
        }
    }

    private static long readResidentKb() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    // "VmRSS:   123456 kB" loses the 6-character label and the unit: 123456.
                    return Long.parseLong(line.substring(6).replace("kB", "").trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            AlivcLog.e("MemoryMonitor", "read /proc/self/status failed: " + e);
        }
        // 0 when the line is missing or unreadable, so usedKb reads 0 until the next good sample.
        return 0;
    }
}
