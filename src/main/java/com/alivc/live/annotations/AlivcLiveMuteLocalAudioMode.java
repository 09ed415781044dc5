package com.alivc.live.annotations;

/**
 * What a mute silences; the order follows the engine's modes.
 */
public enum AlivcLiveMuteLocalAudioMode {
    /**
     * Reordering shifts ordinals and picks a different engine mute mode.
     */
    DEFAULT,
    MUTE_ALL,
    MUTE_ONLY_MIC
}
