/*
 * Defines the API report for an app-requested reconnect: type API, name reconnectPush, and params
 * built from a builder with no fields.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the app asked for a reconnect.
 */
public class ReconnectReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "reconnectPush";

    public static class ReconnectBuilder {
    }

    public static HashMap<String, String> buildParams(ReconnectBuilder params) {
        // A bare ReconnectBuilder, or null, yields an empty map.
        return ReportParams.of(params);
    }
}
