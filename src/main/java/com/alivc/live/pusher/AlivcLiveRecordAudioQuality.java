package com.alivc.live.pusher;

/**
 * Audio quality of a local recording, in the engine's order.
 */
public enum AlivcLiveRecordAudioQuality {
    /**
     * Mapped to the engine by position, so reordering changes the recorded quality.
     */
    LOW,
    MIDDLE,
    HIGH
}
