package com.alivc.live.pusher;

/**
 * Format of observed audio frames.
 */
public class AlivcLiveAudioFrameObserverConfig {
    /**
     * The format observed frames are delivered in; by default 48 kHz and one channel.
     */
    public AlivcAudioSampleRateEnum sampleRate = AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000;
    public AlivcAudioChannelEnum channels = AlivcAudioChannelEnum.AUDIO_CHANNEL_ONE;
    /** Whether a listener may change the frames (else it only reads them). */
    public boolean readWrite = false;
}
