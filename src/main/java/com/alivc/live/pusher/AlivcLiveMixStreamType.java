package com.alivc.live.pusher;

/**
 * What a mixed stream takes from its user; the first three follow the engine's stream types.
 */
public enum AlivcLiveMixStreamType {
    /**
     * Keep this order; the first three match the engine's types by ordinal.
     */
    ORIGIN,
    AUDIO,
    VIDEO,
    AUDIO_VIDEO
}
