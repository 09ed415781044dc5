/*
 * Serves as the base class for the engine's event callbacks. Each method has an empty body, so a
 * subclass overrides only the events it handles, and the others are silently dropped. Many events
 * come as overloads that add an audio track, a user id or a change reason. Overriding one overload
 * leaves the others empty, so a handler gets an event only through the exact signature it
 * overrides. Results are reported as int codes or engine enums.
 */
package com.alivc.rtc;

import android.graphics.Bitmap;

/**
 * The engine's events on the channel, publishing and subscribing, the connection and the
 * network. An app extends it and overrides what it wants; every callback does nothing by default.
 */
public abstract class AliRtcEngineEventListener {
    public void OnAIAgentResult(int code, String callId, String message) {
    }

    /**
     * The state is a bare int, not an enum, so a handler has to compare it against the engine's
     * numeric codes.
     */
    public void OnLocalAudioStateChanged(int state) {
    }

    public void OnLocalDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceType deviceType, AliRtcEngine.AliRtcEngineLocalDeviceExceptionType exceptionType, String msg) {
    }

    public void OnLocalVideoStateChanged(int state) {
    }

    /**
     * Audio publish state has four overloads: with or without the audio track, and with or without
     * the change reason. Overriding only the shortest one does not receive calls made to the
     * longer ones.
     */
    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcEngine.AliRtcPublishStateChangedReason reason) {
    }

    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcEngine.AliRtcPublishStateChangedReason reason) {
    }

    /**
     * Unlike the publish callbacks, the subscribe callbacks carry the remote uid, so one handler
     * sees state changes for every subscribed user.
     */
    public void onAudioSubscribeStateChanged(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {
    }

    public void onAudioSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionRecovery() {
    }

    /**
     * Reports the new status and the reason for the change in one call. onConnectionLost,
     * onTryToReconnect and onConnectionRecovery report single moments and take no arguments.
     */
    public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status, AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
    }

    public void onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcEngine.AliRtcPublishStateChangedReason reason) {
    }

    /**
     * One overload includes the userId that joined and the other leaves it out. Both give the
     * result code and the elapsed time.
     */
    public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
    }

    public void onJoinChannelResult(int result, String channel, int elapsed) {
    }

    /**
     * Hands over the call statistics at leave time together with the result, using the same
     * AliRtcStats type that the pusher's statistics callback carries.
     */
    public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
    }

    public void onLiveStreamingSignalingResult(int result) {
    }

    /**
     * Gives separate uplink and downlink quality for each uid, while PushCallback's
     * network-quality callback has only a single new value and old value.
     */
    public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {
    }

    public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) {
    }

    public void onNetworkQualityProbeTestResult(int code, AliRtcEngine.AlirtcNetworkQualityProbeResult result) {
    }

    public void onOccurError(int error, String message) {
    }

    public void onOccurWarning(int warn, String message) {
    }

    public void onPauseRtsStreamResult(String uid, int result) {
    }

    public void onPerformanceLow() {
    }

    public void onPermormanceRecovery() {
    }

    /**
     * The two live-stream state callbacks differ only in their key: this one identifies the stream
     * by its URL, the WithTaskId variant by a task id. The publish-task pair below is split the
     * same way.
     */
    public void onPublishLiveStreamStateChanged(String streamUrl, AliRtcEngine.AliRtcLiveTranscodingState state, AliRtcEngine.AliEngineLiveTranscodingErrorCode errorCode) {
    }

    public void onPublishLiveStreamStateChangedWithTaskId(String taskId, AliRtcEngine.AliRtcLiveTranscodingState state, AliRtcEngine.AliEngineLiveTranscodingErrorCode errorCode) {
    }

    public void onPublishStaticVideoFrame(AliRtcEngine.AliRtcVideoTrack track, boolean start) {
    }

    /**
     * RTS results are keyed in two ways. The publish and stop-publish results give the rtsUrl,
     * while the subscribe, stop-subscribe, pause and resume results give a uid.
     */
    public void onPublishStreamByRtsUrlResult(String rtsUrl, int result) {
    }

    public void onPublishTaskStateChanged(String streamUrl, AliRtcEngine.AliRtcTrascodingPublishTaskStatus state) {
    }

    public void onPublishTaskStateChangedWithTaskId(String taskId, AliRtcEngine.AliRtcTrascodingPublishTaskStatus state) {
    }

    public void onRequestVideoExternalEncoderFrame(AliRtcEngine.AliRtcVideoTrack track, AliRtcEngine.AliRtcVideoEncodedFrameType frameType, boolean force) {
    }

    public void onRequestVideoExternalEncoderParameter(AliRtcEngine.AliRtcVideoTrack track, AliRtcEngine.AliRtcVideoExternalEncoderParameter parameter) {
    }

    public void onResumeRtsStreamResult(String uid, int result) {
    }

    public void onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcEngine.AliRtcPublishStateChangedReason reason) {
    }

    public void onScreenShareSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {
    }

    public void onSnapshotComplete(String userId, AliRtcEngine.AliRtcVideoTrack videoTrack, Bitmap snapshot, boolean success) {
    }

    public void onStopPublishStreamByRtsUrlResult(String rtsUrl, int result) {
    }

    public void onStopSubscribeStreamByRtsUrlResult(String uid, int result) {
    }

    public void onSubscribeStreamByRtsUrlResult(String uid, int result) {
    }

    public void onSubscribeStreamTypeChanged(String uid, AliRtcEngine.AliRtcVideoStreamType oldStreamType, AliRtcEngine.AliRtcVideoStreamType newStreamType, int elapseSinceLastState, String channel) {
    }

    /**
     * Carries both the URL and the uid of the subscription that went over the limit.
     */
    public void onSubscribedRtsStreamBeyondLimit(String rtsUrl, String uid) {
    }

    public void onTryToReconnect() {
    }

    public void onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole oldRole, AliRtcEngine.AliRTCSdkClientRole newRole) {
    }

    public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {
    }

    public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcEngine.AliRtcPublishStateChangedReason reason) {
    }

    /**
     * Video subscribe state has a single overload, with no track or reason, unlike the audio
     * subscribe callbacks above.
     */
    public void onVideoSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {
    }
}
