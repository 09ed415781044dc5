package com.alivc.live.annotations;

/**
 * Where observed audio frames are taken; the order follows the engine's sources.
 */
public enum AlivcLiveAudioSource {
    /**
     * Reordering shifts ordinals and picks a different engine source.
     */
    CAPTURED,
    PROCESS_CAPTURED,
    PUB,
    PLAYBACK,
    MIXED_ALL,
    REMOTE_USER
}
