/*
 * Serves as the base class for the engine's per-user and media notices, with the same
 * empty-default pattern as AliRtcEngineEventListener: a subclass overrides what it needs and the
 * rest do nothing. Most callbacks identify the remote user by uid. Several come as overloads with
 * and without an audio or video track, and overriding one does not cover the other. The statistics
 * callbacks hand over engine stats objects of the same types that StatsCallback passes to
 * onPushStatistics.
 */
package com.alivc.rtc;

import android.graphics.Bitmap;

/**
 * The engine's notices about remote users, first frames and packets, media, messages and
 * statistics. An app extends it and overrides what it wants; every callback does nothing by default.
 */
public abstract class AliRtcEngineNotify {
    /**
     * The capital O in OnProfileStats must be matched exactly by an overriding method.
     */
    public void OnProfileStats(int code, String message) {
    }

    /**
     * Delivers the same AliRtcStats type that StatsCallback wraps and passes to onPushStatistics.
     */
    public void onAliRtcStats(AliRtcEngine.AliRtcStats stats) {
    }

    public void onAudioAccompanyStateChanged(AliRtcEngine.AliRtcAudioAccompanyStateCode playState, AliRtcEngine.AliRtcAudioAccompanyErrorCode errorCode) {
    }

    public void onAudioEffectFinished(int soundId) {
    }

    public void onAudioFileInfo(AliRtcEngine.AliRtcAudioFileInfo info, AliRtcEngine.AliRtcAudioAccompanyErrorCode errorCode) {
    }

    public void onAudioFocusChange(int focusChange) {
    }

    public void onAudioRouteChanged(AliRtcEngine.AliRtcAudioRouteType routing) {
    }

    public void onAuthInfoExpired() {
    }

    public void onAuthInfoWillExpire() {
    }

    public void onBye(int code) {
    }

    public void onCalledApiExecuted(int result, String api, String source) {
    }

    public void onChannelRelayEvent(int event) {
    }

    public void onChannelRelayStateChanged(int state, int code, String message) {
    }

    public void onDataChannelMessage(String uid, AliRtcEngine.AliRtcDataChannelMsg msg) {
    }

    public void onExternalAudioStreamFrameFinished(boolean publish, int pushSequence) {
    }

    public void onFirstAudioPacketReceived(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, int timeCost) {
    }

    /**
     * The overload without a track and the one with audioTrack are separate methods, so a handler
     * overrides whichever it must receive, or both.
     */
    public void onFirstAudioPacketReceived(String uid, int timeCost) {
    }

    public void onFirstAudioPacketSent(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, int timeCost) {
    }

    public void onFirstAudioPacketSent(String uid, int timeCost) {
    }

    public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {
    }

    public void onFirstRemoteAudioDecoded(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, int elapsed) {
    }

    public void onFirstRemoteAudioDecoded(String uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int elapsed) {
    }

    public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int width, int height, int elapsed) {
    }

    public void onFirstVideoFrameReceived(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) {
    }

    public void onFirstVideoPacketReceived(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) {
    }

    public void onFirstVideoPacketSent(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) {
    }

    /**
     * The payload arrives as raw bytes along with a numeric payloadType, and nothing here
     * interprets either one.
     */
    public void onMediaExtensionMsgReceived(String uid, int payloadType, byte[] message) {
    }

    /**
     * The event is a raw int here, while PushCallback's local-record callback takes an
     * AlivcLiveRecordMediaEvent.
     */
    public void onMediaRecordEvent(int event, String filePath) {
    }

    public void onMessage(String tid, String contentType, String content) {
    }

    public void onRemoteAudioAccompanyFinished(String uid) {
    }

    public void onRemoteAudioAccompanyStarted(String uid) {
    }

    /**
     * Reports both tracks at once, using the same track types that RemoteUser stores. RemoteUser
     * defaults both to the No values until such a report arrives.
     */
    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    /**
     * Online and offline notices come as a pair, and the offline one carries a reason instead of
     * an elapsed time.
     */
    public void onRemoteUserOffLineNotify(String uid, AliRtcEngine.AliRtcUserOfflineReason reason) {
    }

    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
    }

    public void onRemoteUserSubscribedDataChannel(String uid) {
    }

    public void onRemoteVideoChanged(String uid, AliRtcEngine.AliRtcVideoTrack trackType, AliRtcEngine.AliRtcVideoState state, AliRtcEngine.AliRtcVideoReason reason) {
    }

    public void onRtcAudioStutterStats(AliRtcEngine.AliRtcAudioStutterStats stats) {
    }

    /**
     * Local audio and video stats arrive in separate calls. Their types match the proxy fields
     * localAudioStats and localVideoStats that StatsCallback reads.
     */
    public void onRtcLocalAudioStats(AliRtcEngine.AliRtcLocalAudioStats stats) {
    }

    public void onRtcLocalVideoStats(AliRtcEngine.AliRtcLocalVideoStats stats) {
    }

    public void onRtcRemoteAudioStats(AliRtcEngine.AliRtcRemoteAudioStats stats) {
    }

    public void onRtcRemoteVideoStats(AliRtcEngine.AliRtcRemoteVideoStats stats) {
    }

    public void onUplinkChannelMessage(int result, String contentType, String content) {
    }

    public void onUserAudioInterruptedBegin(String uid) {
    }

    public void onUserAudioInterruptedEnded(String uid) {
    }

    /**
     * The mute and video-enabled notices each give one boolean per uid, the same kinds of flag
     * RemoteUser keeps as audioMuted, videoMuted and videoEnabled.
     */
    public void onUserAudioMuted(String uid, boolean isMute) {
    }

    public void onUserVideoEnabled(String uid, boolean isEnable) {
    }

    public void onUserVideoMuted(String uid, boolean isMute) {
    }

    public void onUserWillBecomeActive(String uid) {
    }

    public void onUserWillResignActive(String uid) {
    }

    public void onVideoResolutionChanged(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int width, int height) {
    }
}
