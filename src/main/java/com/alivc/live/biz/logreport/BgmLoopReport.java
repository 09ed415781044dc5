/*
 * Pairs the API event type with the name bgmLoop under EVENT_TYPE. buildParams passes the params
 * object, whose only field is the loop flag, whole to ReportParams.of.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: background music looping set.
 */
public class BgmLoopReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_TYPE = "bgmLoop";

    public static class BgmLoopReportParams {
        public boolean loop;
    }

    public static HashMap<String, String> buildParams(BgmLoopReportParams params) {
        return ReportParams.of(params);
    }
}
