package com.alivc.rtc;

import android.content.Context;

import com.alivc.rtc.log.LogRouter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples the CPU load of the device (/proc/stat) and of this process (/proc/self/stat) at the
 * interval startMonitor is given. Both loads are percentages of the whole CPU over the last
 * interval; they stay 0 until two samples exist.
 */
public class DeviceMonitor2 implements Serializable {
    private volatile float cpuLoad = 0;
    private volatile float processLoad = 0;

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
     * The current sample: the seven fields of the "cpu" line of /proc/stat (user, nice, system,
     * idle, iowait, irq, softirq). The previous sample keeps total ticks, idle ticks and the
     * process's ticks in its first three slots.
     */
    private final long[] cpuStatsCurrent = new long[7];
    private final long[] cpuStatsPrevious = new long[6];
    private transient Timer timer;
    private boolean hasPrevious = false;

    DeviceMonitor2() {
    }

    private void initDeviceMonitor(Context context, int sampleTime) {
        LogRouter.logInfo("initDeviceMonitor", "cpu_interval=" + sampleTime);
    }

    /** Stops sampling; both loads go back to 0. */
    public synchronized void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        hasPrevious = false;
        cpuLoad = 0;
        processLoad = 0;
    }

    /** Samples every sampleTime ms (at least 1), the first time at once. */
    public synchronized void startMonitor(Context context, int sampleTime) {
        initDeviceMonitor(context, sampleTime);
        if (timer != null) {
            return;
        }
        timer = new Timer("AliRtcCpuMonitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, 0, Math.max(sampleTime, 1));
    }

    private synchronized void sample() {
        long processTicks = readProcessTicks();
        if (!readCpuStats() || processTicks < 0) {
            return;
        }
        long total = 0;
        for (long ticks : cpuStatsCurrent) {
            total += ticks;
        }
        long idle = cpuStatsCurrent[3] + cpuStatsCurrent[4];
        if (hasPrevious) {
            long totalDelta = total - cpuStatsPrevious[0];
            if (totalDelta > 0) {
                long idleDelta = idle - cpuStatsPrevious[1];
                cpuLoad = percent(totalDelta - idleDelta, totalDelta);
                processLoad = percent(processTicks - cpuStatsPrevious[2], totalDelta);
            }
        }
        cpuStatsPrevious[0] = total;
        cpuStatsPrevious[1] = idle;
        cpuStatsPrevious[2] = processTicks;
        hasPrevious = true;
    }

    /**
     * The two files are read a moment apart and iowait may go back, so over a short interval a
     * share can come out below 0 or above 100; it is kept to a percentage.
     */
    private static float percent(long ticks, long totalTicks) {
        return Math.max(0f, Math.min(100f, 100f * ticks / totalTicks));
    }

    private boolean readCpuStats() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String line = reader.readLine();
            if (line == null || !line.startsWith("cpu ")) {
                return false;
            }
            String[] fields = line.trim().split("\\s+");
            for (int i = 0; i < cpuStatsCurrent.length; i++) {
                cpuStatsCurrent[i] = i + 1 < fields.length ? Long.parseLong(fields[i + 1]) : 0;
            }
            return true;
        } catch (IOException | NumberFormatException e) {
            LogRouter.logError("DeviceMonitor2", "read /proc/stat failed: " + e);
            return false;
        }
    }

    /** User plus system ticks of this process (fields 14 and 15 of /proc/self/stat), or -1. */
    private static long readProcessTicks() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // The command name may hold spaces, so the fields are counted after its closing ')'.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (IOException | RuntimeException e) {
            LogRouter.logError("DeviceMonitor2", "read /proc/self/stat failed: " + e);
            return -1;
        }
    }

    float getProcessLoad() {
        return processLoad;
    }

    float getCpuLoad() {
        return cpuLoad;
    }

}
