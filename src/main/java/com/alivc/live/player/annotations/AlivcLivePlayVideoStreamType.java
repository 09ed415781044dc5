package com.alivc.live.player.annotations;

/**
 * Video stream of a user: camera or screen.
 */
public enum AlivcLivePlayVideoStreamType {
    STREAM_CAMERA,
    STREAM_SCREEN
}
