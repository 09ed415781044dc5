/*
 * Names the background-music API report and builds its parameters. buildParams hands the whole
 * builder to ReportParams.of, so isSync, isOpen and bgmConfig are its only inputs.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLiveBGMConfig;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: background music started or stopped.
 */
public class BgmEventReport {
    public static final AlivcLivePushConstants.EventType EVENT_ID = AlivcLivePushConstants.EventType.API;
    public static final String EVENT_NAME = "bgm";

    public static class BgmEventBuilder {
        public boolean isSync;
        public boolean isOpen;
        /**
         * Null unless the caller sets it, and passed on as it is.
         */
        public AlivcLiveBGMConfig bgmConfig;
    }

    public static HashMap<String, String> buildParams(BgmEventBuilder params) {
        return ReportParams.of(params);
    }
}
