/*
 * EVENT_TYPE holds the API event type and EVENT_ID holds the name setFlash. buildArgs passes the
 * builder, whose one flag is the flash state, to ReportParams.of.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the flash turned on or off.
 */
public class FlashLogEvent {
    public static final AlivcLivePushConstants.EventType EVENT_TYPE = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_ID = "setFlash";

    public static class FlashEventBuilder {
        public boolean isFlashOn;
    }

    public static HashMap<String, String> buildArgs(FlashEventBuilder params) {
        return ReportParams.of(params);
    }
}
