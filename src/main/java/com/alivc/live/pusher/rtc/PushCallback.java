/*
 * Lists every event the pusher can receive from the RTC layer. Some methods take pusher-level
 * types such as AlivcLivePushError and AlivcLivePublishState, while others pass raw AliRtcEngine
 * types through as they are. Of the code here, only StatsCallback calls into it, by invoking
 * onPushStatistics through CallbackHandler. An implementer must supply every method, because the
 * interface has no defaults.
 */
package com.alivc.live.pusher.rtc;

import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.rtc.AliRtcEngine;

/**
 * What the RTC engine proxy and its handlers report back to the pusher.
 */
public interface PushCallback {
    void onPreviewStarted();
    void onFirstFramePreviewed();
    void onPushStarted();
    void onPushPaused();
    void onPushResumed();
    void onPushStopped();
    /**
     * StatsCallback reads the two local values from the proxy's fields when it runs. They are
     * whatever the proxy holds at that moment, not values captured together with rtcStats.
     */
    void onPushStatistics(AliRtcEngine.AliRtcStats rtcStats, AliRtcEngine.AliRtcLocalAudioStats localAudioStats, AliRtcEngine.AliRtcLocalVideoStats localVideoStats);
    void onLiveMixTranscodingStateChanged(String appId, int state, int errorCode);
    void onUpdateLiveMixTranscodingConfig(boolean result, String message);
    void onBye(int code);
    void onError(int code, String message);
    void onSystemError(AlivcLivePushError error);
    void onNetworkPoor();
    void onRtcConnectionStatusFailed(AliRtcEngine.AliRtcConnectionStatusChangeReason reason);
    void onConnectFail(int i, String str);
    void onConnectRecovery();
    void onReconnectStart();
    void onReconnectSuccess();
    void onConnectionStatusChange(AlivcLiveConnectionStatus status, AlivcLiveConnectionStatusChangeReason reason);
    /**
     * Note the order here: the new quality comes first and the old one second, the reverse of the
     * publish-state callbacks below.
     */
    void onNetworkQualityChange(AlivcLiveNetworkQuality new_val, AlivcLiveNetworkQuality old_val);
    void onLowPerformance();
    void onFirstAudioPacketSent(int ptsMs);
    void onFirstVideoPacketSent(int ptsMs);
    void onMicrophoneVolumeUpdate(int microphoneVolume);
    void onLocalRecordEvent(AlivcLiveRecordMediaEvent event, String recordPath);
    /**
     * The old state comes first, then the new one, and the video and screen-share variants use the
     * same order.
     */
    void onAudioPublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState);
    void onVideoPublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState);
    void onScreenSharePublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState);
    void onDualAudioFramePushState(boolean pushed);
    void onBGMStarted();
    void onBGMStopped();
    void onBGMPaused();
    void onBGMResumed();
    void onBGMProgress(long progress, long duration);
    void onBGMCompleted();
    void onBGMOpenFailed();
    /**
     * A single callback serves both arrival and departure, and the enter flag tells them apart.
     */
    void onRemoteUserEnterRoom(String userId, boolean enter);
    void onRemoteUserAudioStreamState(String userId, boolean available);
    void onRemoteUserVideoStreamState(String userId, AlivcLivePlayVideoStreamType streamType, boolean available);
    void onAuthInfoWillExpire();
    void onAuthInfoExpired();
    /**
     * Both last-mile callbacks take the engine's own quality and probe-result types, the same ones
     * the listener's probe callbacks receive.
     */
    void onLastMileDetectResultWithQuality(AliRtcEngine.AliRtcNetworkQuality quality);
    void onLastMileDetectResultWithBandWidth(int bandwidthEstimated, AliRtcEngine.AlirtcNetworkQualityProbeResult result);
}
