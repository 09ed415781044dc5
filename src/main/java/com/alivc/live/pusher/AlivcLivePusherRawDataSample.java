package com.alivc.live.pusher;

/**
 * A video frame the app pushes itself.
 */
public class AlivcLivePusherRawDataSample {
    /**
     * Maps to the engine's I420; line sizes assume rows packed at exactly width pixels.
     */
    public AlivcImageFormat format = AlivcImageFormat.IMAGE_FORMAT_YUV420P;
    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public long timestamp;
}
