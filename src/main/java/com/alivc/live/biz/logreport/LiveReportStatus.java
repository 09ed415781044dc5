package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: a push paused; it also keeps when, for the resume report.
 */
public class LiveReportStatus {
    /**
     * The static pauseTimeMs below is shared by every pusher in the process, not kept per push.
     */
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "pause";

    /** When the push was paused, in ms since the epoch; 0 while not paused. */
    public static long pauseTimeMs = 0;

    /**
     * No fields to report.
     */
    public static class PauseBuilder {
    }

    public static HashMap<String, String> buildParams(PauseBuilder params) {
        return ReportParams.of(params);
    }
}
