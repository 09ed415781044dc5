package com.alivc.live.player.annotations;

/**
 * Audio streams of a user: none, the microphone, the second (dual) stream, or both. The order
 * follows the engine's audio tracks, so that each constant's ordinal is a bit set of its streams.
 */
public enum AlivcLivePlayAudioStreamType {
    STREAM_NONE,
    STREAM_MIC,
    STREAM_DUAL,
    STREAM_BOTH;

    /**
     * @return the type that holds the streams of both types
     */
    public static AlivcLivePlayAudioStreamType combineAudioStreamTypes(AlivcLivePlayAudioStreamType first,
                                                                       AlivcLivePlayAudioStreamType second) {
        // Ordinals are bits: MIC is 1 and DUAL 2, so MIC with DUAL gives 3, STREAM_BOTH; null
        // counts as STREAM_NONE.
        int streams = (first == null ? 0 : first.ordinal()) | (second == null ? 0 : second.ordinal());
        return values()[streams];
    }
}
