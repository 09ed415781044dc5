package com.alivc.live.pusher;

/**
 * What a local recording holds, in the engine's order.
 */
public enum AlivcLiveRecordStreamType {
    /**
     * Mapped to the engine by position, so reordering changes what gets recorded.
     */
    AUDIO_ONLY,
    AUDIO_VIDEO
}
