/*
 * Pairs the ERROR event type with lowPerformance. buildArgs passes Params, carrying an error code
 * and message, to ReportParams.of; the code stays 0 and the message null unless set.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the device is too slow.
 */
public class LowPerformanceEvent {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.ERROR;
    public static final String EVENT_NAME = "lowPerformance";

    public static class Params {
        public int errorCode;
        public String errorMsg;
    }

    public static HashMap<String, String> buildArgs(Params params) {
        return ReportParams.of(params);
    }
}
