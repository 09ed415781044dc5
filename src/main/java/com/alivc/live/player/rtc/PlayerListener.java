/*
 * Base class for the callbacks of one played remote stream. Every method has an empty default, and
 * onAudioFrame returns false, so a subclass overrides only the events it handles and need not call
 * super. The subscribe-state callbacks pass the previous state, the new state and the time elapsed
 * since the last change.
 */
package com.alivc.live.player.rtc;

import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushVideoFrame;
import com.alivc.rtc.AliRtcEngine;

/**
 * Events of one played remote stream; a player overrides the ones it wants.
 */
public abstract class PlayerListener {
    public void onStartPlay() {
    }

    public void onStopPlay() {
    }

    public void onError(int code, String message) {
    }

    public void onUserOffline(AliRtcEngine.AliRtcUserOfflineReason reason) {
    }

    /**
     * The four subscribe-state callbacks share one shape: old state, new state, and the elapsed
     * time as an int.
     */
    public void onSubscribeStateChanged(AliRtcEngine.AliRtcSubscribeState oldState,
                                        AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState) {
    }

    public void onAudioSubscribeStateChanged(AliRtcEngine.AliRtcSubscribeState oldState,
                                             AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState) {
    }

    public void onVideoSubscribeStateChanged(AliRtcEngine.AliRtcSubscribeState oldState,
                                             AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState) {
    }

    public void onScreenShareSubscribeStateChanged(AliRtcEngine.AliRtcSubscribeState oldState,
                                                   AliRtcEngine.AliRtcSubscribeState newState,
                                                   int elapseSinceLastState) {
    }

    public void onFirstAudioPacketReceived() {
    }

    public void onFirstAudioDecoded() {
    }

    public void onFirstVideoPacketReceived() {
    }

    public void onFirstVideoFrameDrawn() {
    }

    public void onVideoResolutionChanged(int width, int height) {
    }

    public void onAudioMuted(boolean muted) {
    }

    public void onVideoMuted(boolean muted) {
    }

    public void onMediaMuteState(boolean muted) {
    }

    public void onVideoEnabled(boolean enabled) {
    }

    public void onAudioVolume(int volume, boolean speaking) {
    }

    public void onNetworkQualityChange(AlivcLiveNetworkQuality upQuality, AlivcLiveNetworkQuality downQuality) {
    }

    /**
     * These three stats callbacks pass the engine's stats objects through: overall, remote audio
     * and remote video.
     */
    public void onStats(AliRtcEngine.AliRtcStats stats) {
    }

    public void onRemoteAudioStats(AliRtcEngine.AliRtcRemoteAudioStats stats) {
    }

    public void onRemoteVideoStats(AliRtcEngine.AliRtcRemoteVideoStats stats) {
    }

    public void onDataMessage(byte[] data) {
    }

    /**
     * The type and message bytes reach the listener as given; this class does not interpret them.
     */
    public void onMediaExtensionMsg(int type, byte[] message) {
    }

    /** @return whether the frame's data was changed */
    public boolean onAudioFrame(AlivcLivePushAudioFrame frame) {
        // The default of false marks the frame as unchanged; return true only after writing into
        // the frame's data.
        return false;
    }

    /**
     * Unlike onAudioFrame, this returns nothing, so a listener cannot signal that it changed a
     * video frame.
     */
    public void onVideoFrame(AlivcLivePushVideoFrame frame) {
    }
}
