package com.alivc.live.annotations;

/**
 * Audio codec of the pushed stream.
 */
public enum AlivcLiveAudioCodecType {
    /**
     * No explicit codes; only the name and ordinal identify a value.
     */
    OPUS,
    AAC
}
