/*
 * Defines the API report for stopping the preview: its event type, its name, and params built from
 * a builder with no fields.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the preview stopped.
 */
public class StopPreviewReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "stopPreview";

    public static class StopPreviewBuilder {
    }

    public static HashMap<String, String> buildParams(StopPreviewBuilder params) {
        // A bare StopPreviewBuilder, or null, yields an empty map.
        return ReportParams.of(params);
    }
}
