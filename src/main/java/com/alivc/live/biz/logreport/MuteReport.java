/*
 * Only the API event type and the detail string mute; no parameter map is built.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.pusher.AlivcLivePushConstants;

/**
 * Report: the microphone muted.
 */
public class MuteReport {
    public static final AlivcLivePushConstants.EventType EVENT = AlivcLivePushConstants.EventType.API;
    public static final String DETAIL = "mute";
}
