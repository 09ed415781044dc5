/*
 * Defines the API report for stopping a push: its event type, its name, and params built from a
 * builder with no fields.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: a push stopped.
 */
public class StopPushReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "stopPush";

    public static class StopPushBuilder {
    }

    public static HashMap<String, String> buildParams(StopPushBuilder params) {
        // A bare StopPushBuilder, or null, yields an empty map.
        return ReportParams.of(params);
    }
}
