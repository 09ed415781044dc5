/*
 * Defines the status report for a successful reconnect: its event type, its name, and how its
 * params are built.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: a reconnect succeeded.
 */
public class ReconnectSuccessEvent {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.STATUS;
    public static final String EVENT_NAME = "reconnectSuccess";

    public static class Params {
    }

    public static HashMap<String, String> buildArgs(Params params) {
        // A bare Params, or null, gives an empty map, since Params declares no fields.
        return ReportParams.of(params);
    }
}
