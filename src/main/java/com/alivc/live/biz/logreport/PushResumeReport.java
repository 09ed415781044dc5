/*
 * Pairs the CALLBACK event type with pushResumed. Params is empty, so buildArgs gives
 * ReportParams.of an object with no fields to carry.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the push resumed.
 */
public class PushResumeReport {
    public static final AlivcLivePushConstants.EventType EVENT_TYPE = AlivcLivePushConstants.EventType.CALLBACK;
    public static final String EVENT_NAME = "pushResumed";

    public static class Params {
    }

    public static HashMap<String, String> buildArgs(Params params) {
        return ReportParams.of(params);
    }
}
