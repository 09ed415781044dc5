/*
 * Pairs the CALLBACK event type with pushRestarted. Params is empty, so buildArgs gives
 * ReportParams.of an object with no fields to carry.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the push restarted.
 */
public class PushRestartReport {
    public static final AlivcLivePushConstants.EventType EVENT_TYPE = AlivcLivePushConstants.EventType.CALLBACK;
    public static final String EVENT_NAME = "pushRestarted";

    public static class Params {
    }

    public static HashMap<String, String> buildArgs(Params params) {
        return ReportParams.of(params);
    }
}
