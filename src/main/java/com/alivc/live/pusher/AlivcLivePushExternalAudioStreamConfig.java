package com.alivc.live.pusher;

/**
 * An audio stream the app feeds itself.
 */
public class AlivcLivePushExternalAudioStreamConfig {
    /**
     * Defaults to one channel at 48000 Hz, with both volumes at 50 of 100.
     */
    public int channels = 1;
    public int sampleRate = 48000;
    /** 0 to 100. */
    public int playoutVolume = 50;
    /** 0 to 100. */
    public int publishVolume = 50;
}
