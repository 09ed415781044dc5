/*
 * Defines the API report for resuming a paused push, carrying the isSync flag and the pause length
 * in milliseconds.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: a paused push resumed.
 */
public class ResumeReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "resume";

    public static class ResumeBuilder {
        public boolean isSync;
        public long pauseDurationMs;
    }

    public static HashMap<String, String> buildParams(ResumeBuilder params) {
        // Both fields are primitives, so both keys are written, for example isSync=true,
        // pauseDurationMs=1500.
        return ReportParams.of(params);
    }
}
