/*
 * Maps each channel option to its channel count, so getChannelCount returns 1 or 2.
 */
package com.alivc.live.pusher;

/**
 * Audio channels.
 */
public enum AlivcAudioChannelEnum {
    AUDIO_CHANNEL_ONE(1),
    AUDIO_CHANNEL_TWO(2);

    private final int value;

    AlivcAudioChannelEnum(int value) {
        this.value = value;
    }

    public int getChannelCount() {
        return value;
    }
}
