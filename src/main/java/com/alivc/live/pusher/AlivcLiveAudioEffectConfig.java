package com.alivc.live.pusher;

/**
 * How a sound effect plays.
 */
public class AlivcLiveAudioEffectConfig {
    public boolean needPublish = false;
    /** How many times it plays; -1 loops. */
    public int loopCycles = -1;
    /**
     * Offset in ms into the effect where playback starts.
     */
    public long startPosMs = 0;
    /** 0 to 100. */
    public int publishVolume = 50;
    /** 0 to 100. */
    public int playoutVolume = 50;
}
