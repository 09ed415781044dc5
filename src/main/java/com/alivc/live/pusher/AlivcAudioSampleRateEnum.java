/*
 * Lists the supported audio sample rates, each carrying its rate in Hz, which getAudioSampleRate
 * returns, for example 44100 for AUDIO_SAMPLE_RATE_44100.
 */
package com.alivc.live.pusher;

/**
 * Audio sample rate, in Hz.
 */
public enum AlivcAudioSampleRateEnum {
    AUDIO_SAMPLE_RATE_8000(8000),
    AUDIO_SAMPLE_RATE_16000(16000),
    AUDIO_SAMPLE_RATE_32000(32000),
    AUDIO_SAMPLE_RATE_44100(44100),
    AUDIO_SAMPLE_RATE_48000(48000);

    private final int value;

    AlivcAudioSampleRateEnum(int value) {
        this.value = value;
    }

    public int getAudioSampleRate() {
        return value;
    }
}
