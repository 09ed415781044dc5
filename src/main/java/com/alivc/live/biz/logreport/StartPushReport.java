/*
 * Defines the API report for a push start, together with the builder of its settings, which
 * RestartPushReport reuses. ReportParams.of turns each public field of the builder into one string
 * entry.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: a push started.
 */
public class StartPushReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "startPush";

    public static class StartPushBuilder {
        public boolean isSync;
        /**
         * resolution and audioChannels are the only object fields: left null, they are dropped
         * from the params, while every primitive field is written, zeros included.
         */
        public String resolution;
        public String audioChannels;
        public boolean audioOnly;
        public boolean videoOnly;
        public boolean hardwareEncode;
        public boolean pushMirror;
        public boolean previewMirror;
        public int fps;
        public int initialVideoBitrate;
        public int targetVideoBitrate;
        public int minVideoBitrate;
        public int audioSampleRate;
        public int previewOrientation;
        public int cameraType;
        public boolean flash;
        public int connectRetryCount;
        public int connectRetryInterval;
        public int totalRetryDuration;
        public int videoEncodeGop;
    }

    public static HashMap<String, String> buildParams(StartPushBuilder params) {
        // Keys are the field names in HashMap order, with values such as fps=25 or flash=false.
        return ReportParams.of(params);
    }
}
