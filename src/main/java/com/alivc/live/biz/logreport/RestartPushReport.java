/*
 * Defines the API report for a restarted push; it reuses StartPushReport's builder, so its params
 * have the same keys as a startPush report.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: a push restarted; it carries the start report's builder.
 */
public class RestartPushReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "restartPush";

    /**
     * Only the event name restartPush sets these params apart from a startPush report's.
     */
    public static HashMap<String, String> buildParams(StartPushReport.StartPushBuilder params) {
        return ReportParams.of(params);
    }
}
