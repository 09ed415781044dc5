package com.alivc.live.pusher;

/**
 * File format of a local recording, in the engine's order.
 */
public enum AlivcLiveRecordMediaFormat {
    /**
     * Mapped to the engine by position, so reordering changes the written format.
     */
    AAC,
    WAV,
    MP4
}
