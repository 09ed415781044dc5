/*
 * Pairs the API event type with the name earBack under EVENT_TYPE. buildParams passes the params
 * object, whose one flag is the in-ear monitoring setting, to ReportParams.of.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: in-ear monitoring set.
 */
public class EarBackReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_TYPE = "earBack";

    public static class EarBackReportParams {
        public boolean earBack;
    }

    public static HashMap<String, String> buildParams(EarBackReportParams params) {
        return ReportParams.of(params);
    }
}
