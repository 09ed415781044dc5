/*
 * Holds only the event type and the detail name for the unmute API report; it builds no params.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.pusher.AlivcLivePushConstants;

/**
 * Report: the microphone unmuted.
 */
public class UnmuteReport {
    public static final AlivcLivePushConstants.EventType EVENT = AlivcLivePushConstants.EventType.API;
    public static final String DETAIL = "unmute";
}
