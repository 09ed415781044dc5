package com.alivc.live.pusher;

/**
 * A video frame observed from a played stream.
 */
public class AlivcLivePushVideoFrame {
    public byte[] data;
    public int width;
    public int height;
    /**
     * Bytes per row of each plane, which may exceed the width, e.g. 768 for a width of 720.
     */
    public int strideY;
    public int strideU;
    public int strideV;
    public int rotation;
    /** The engine's pixel format name. */
    public String format;
    public int textureId;
}
