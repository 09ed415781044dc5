/*
 * Defines the API report for starting the preview; its only param is the isSync flag.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the preview started.
 */
public class StartPreviewReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "startPreview";

    public static class StartPreviewBuilder {
        public boolean isSync;
    }

    public static HashMap<String, String> buildParams(StartPreviewBuilder params) {
        // isSync is a primitive, so it is written even when false, giving {isSync=false}.
        return ReportParams.of(params);
    }
}
