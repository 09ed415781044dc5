package com.alivc.live.pusher;

/**
 * Encoder settings an app sets while pushing; an unset (null or 0) field keeps the current value.
 */
public class AlivcLivePushVideoConfig {
    /**
     * Handed to the pusher's setVideoConfig and read back with getVideoConfig.
     */
    public AlivcResolutionEnum resolution;
    public int fps;
    public AlivcVideoEncodeGopEnum gop;
    /** In kbps. */
    public int targetBitrate;
    /** In kbps. */
    public int minBitrate;
}
