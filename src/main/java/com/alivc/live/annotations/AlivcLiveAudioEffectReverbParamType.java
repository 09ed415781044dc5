package com.alivc.live.annotations;

/**
 * Reverb parameter; the order follows the engine's parameters.
 */
public enum AlivcLiveAudioEffectReverbParamType {
    /**
     * Eight parameters; each ordinal must match the engine's parameter index.
     */
    ROOM_SIZE,
    PRE_DELAY,
    REVERBERANCE,
    HF_DAMPING,
    TONE_LOW,
    TONE_HIGH,
    DRY_GAIN,
    WET_GAIN
}
