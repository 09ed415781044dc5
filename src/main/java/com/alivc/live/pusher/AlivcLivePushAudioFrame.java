package com.alivc.live.pusher;

/**
 * 16-bit PCM audio: observed by an audio frame listener, or pushed by the app.
 */
public class AlivcLivePushAudioFrame {
    public byte[] data;
    /** Native address of the samples, when they are not in {@link #data}. */
    public long dataPtr;
    /** Samples per channel. */
    public int numOfSamples;
    /**
     * Two bytes for 16-bit PCM. A frame's size in bytes is numOfSamples × numOfChannels × 2, e.g.
     * 480 × 2 × 2 = 1920.
     */
    public int bytesPerSample = 2;
    public int numOfChannels;
    public int sampleRate;
    public long timestamp;
}
