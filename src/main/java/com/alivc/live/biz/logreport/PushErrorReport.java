/*
 * Pairs the ERROR event type with pushError. buildArgs hands Params, holding a code and a message,
 * to ReportParams.of; the code stays 0 and the message null unless set.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: an SDK error or a kick-out.
 */
public class PushErrorReport {
    public static final AlivcLivePushConstants.EventType EVENT_TYPE = AlivcLivePushConstants.EventType.ERROR;
    public static final String EVENT_NAME = "pushError";

    public static class Params {
        public int code;
        public String message;
    }

    public static HashMap<String, String> buildArgs(Params params) {
        return ReportParams.of(params);
    }
}
