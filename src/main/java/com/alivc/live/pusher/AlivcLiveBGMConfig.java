package com.alivc.live.pusher;

/**
 * How background music plays.
 */
public class AlivcLiveBGMConfig {
    /** Whether only this device hears it, and it is not pushed. */
    public boolean onlyLocalPlay = false;
    /** Whether it replaces the microphone in the push. */
    public boolean replaceMic = false;
    /** How many times it plays; -1 loops. */
    public int loopCycles = -1;
    /**
     * Where playback begins, in ms into the file; 0 plays from the start.
     */
    public long startPosMs = 0;
    /** 0 to 100. */
    public int publishVolume = 50;
    /** 0 to 100. */
    public int playoutVolume = 50;
}
