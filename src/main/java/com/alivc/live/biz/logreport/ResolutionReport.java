/*
 * Defines the API report for a resolution change, whose params carry the old and new resolution
 * strings.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the resolution changed.
 */
public class ResolutionReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_TYPE = "changeResolution";

    public static class ResolutionReportParams {
        public String oldResolution;
        public String newResolution;
    }

    /**
     * Gives the keys oldResolution and newResolution; a field left null is left out of the map
     * rather than written as "null".
     */
    public static HashMap<String, String> buildParams(ResolutionReportParams params) {
        return ReportParams.of(params);
    }
}
