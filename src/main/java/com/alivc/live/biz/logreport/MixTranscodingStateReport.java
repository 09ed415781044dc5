/*
 * Holds only the CALLBACK event type. buildArgs passes the app id, state and error code in one
 * Params object to ReportParams.of; unset ints stay 0 and the id stays null.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the state of a mixed stream.
 */
public class MixTranscodingStateReport {
    public static final AlivcLivePushConstants.EventType EVENT_TYPE = AlivcLivePushConstants.EventType.CALLBACK;

    public static class Params {
        public String appId;
        public int state;
        public int errorCode;
    }

    public static HashMap<String, String> buildArgs(Params params) {
        return ReportParams.of(params);
    }
}
