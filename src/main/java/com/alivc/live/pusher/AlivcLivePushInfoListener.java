/*
 * Collects a pusher's preview, push, statistics, mix, recording, publish-state and remote-user
 * events in one abstract class whose methods all have empty bodies. An app subclasses it,
 * overrides only the events it handles, and registers it through
 * AlivcLivePusher.setLivePushInfoListener. Most callbacks carry the AlivcLivePusher involved,
 * which lets one listener serve several pushers.
 */
package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLivePushKickedOutType;
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;

/**
 * Preview and push events of a pusher; an app overrides the ones it wants.
 */
public abstract class AlivcLivePushInfoListener {
    public void onPreviewStarted(AlivcLivePusher pusher) {
    }

    public void onPreviewStopped(AlivcLivePusher pusher) {
    }

    public void onFirstFramePreviewed(AlivcLivePusher pusher) {
    }

    public void onFirstFramePushed(AlivcLivePusher pusher) {
    }

    public void onPushStarted(AlivcLivePusher pusher) {
    }

    public void onPushPaused(AlivcLivePusher pusher) {
    }

    public void onPushResumed(AlivcLivePusher pusher) {
    }

    public void onPushRestarted(AlivcLivePusher pusher) {
    }

    public void onPushStopped(AlivcLivePusher pusher) {
    }

    /**
     * Receives an AlivcLivePushStatsInfo snapshot; AlivcLivePusher.getLivePushStatsInfo is the
     * call that fetches one on demand.
     */
    public void onPushStatistics(AlivcLivePusher pusher, AlivcLivePushStatsInfo statsInfo) {
    }

    public void onSetLiveMixTranscodingConfig(AlivcLivePusher pusher, boolean result, String message) {
    }

    public void onKickedOutByServer(AlivcLivePusher pusher, AlivcLivePushKickedOutType type) {
    }

    public void onMicrophoneVolumeUpdate(AlivcLivePusher pusher, int volume) {
    }

    /**
     * This callback and the three publish-state ones below carry no pusher, so a listener shared
     * by several pushers cannot tell which pusher sent them.
     */
    public void onLocalRecordEvent(AlivcLiveRecordMediaEvent event, String recordPath) {
    }

    /**
     * Reports a transition as an old and a new AlivcLivePublishState, for example PUBLISHING to
     * PUBLISHED.
     */
    public void onAudioPublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState) {
    }

    public void onVideoPublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState) {
    }

    public void onScreenSharePublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState) {
    }

    public void onLocalDualAudioStreamPushState(AlivcLivePusher pusher, boolean pushed) {
    }

    public void onRemoteUserEnterRoom(AlivcLivePusher pusher, String userId, boolean enter) {
    }

    public void onRemoteUserAudioStream(AlivcLivePusher pusher, String userId, boolean available) {
    }

    public void onRemoteUserVideoStream(AlivcLivePusher pusher, String userId,
                                        AlivcLivePlayVideoStreamType streamType, boolean available) {
    }
}
