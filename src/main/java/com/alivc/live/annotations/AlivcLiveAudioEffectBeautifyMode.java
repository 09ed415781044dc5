package com.alivc.live.annotations;

/**
 * Voice beautifying effect; the order follows the engine's modes.
 */
public enum AlivcLiveAudioEffectBeautifyMode {
    /**
     * Reordering shifts ordinals and so selects a different engine mode.
     */
    OFF,
    MAGNETIC,
    FRESH
}
