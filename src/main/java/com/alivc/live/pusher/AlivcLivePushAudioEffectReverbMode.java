package com.alivc.live.pusher;

/**
 * Reverb mode; the order follows the engine's modes.
 */
public enum AlivcLivePushAudioEffectReverbMode {
    /**
     * Append new modes only at the end; the ordinals map to the engine's modes.
     */
    REVERB_OFF,
    REVERB_VOCAL_I,
    REVERB_VOCAL_II,
    REVERB_BATHROOM,
    REVERB_SMALL_ROOM_BRIGHT,
    REVERB_SMALL_ROOM_DARK,
    REVERB_MEDIUM_ROOM,
    REVERB_LARGE_ROOM,
    REVERB_CHURCH_HALL
}
