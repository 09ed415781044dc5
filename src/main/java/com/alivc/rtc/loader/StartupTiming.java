package com.alivc.rtc.loader;

/**
 * Start-up time stamps (ms) of the engine's creation, written and read by the engine.
 */
public class StartupTiming {
    public static long getInstanceStartMs;
    public static long loadStartMs;
    public static long loadEndMs;
    public static long getInstanceEndMs;
    public static long startupTime;
    public static long ctorTime;
    public static long createTime;
    public static long createEndTime;
    public static long ctorEndTime;
    public static long onCreateTime;
    public static long activityCreateTime;
    public static long activityStartTime;
    public static long activityResumeTime;
}
