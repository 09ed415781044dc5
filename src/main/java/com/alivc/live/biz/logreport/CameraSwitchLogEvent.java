/*
 * Here EVENT_TYPE holds the API event type and EVENT_ID holds the name switchCamera. buildArgs
 * gives ReportParams.of the builder, whose single flag tells the front camera from the other.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the camera switched.
 */
public class CameraSwitchLogEvent {
    public static final AlivcLivePushConstants.EventType EVENT_TYPE = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_ID = "switchCamera";

    public static class CameraSwitchEventBuilder {
        public boolean isFrontCamera;
    }

    public static HashMap<String, String> buildArgs(CameraSwitchEventBuilder params) {
        return ReportParams.of(params);
    }
}
