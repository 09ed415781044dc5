package com.alivc.rtc;

import java.nio.ByteBuffer;

/**
 * A video frame as the engine hands it over (filled by the engine by field name): the frame's
 * format and size, and either a buffer or the addresses of its planes.
 */
public class AliRtcVideoSampleInternal {
    public int bufferLength;
    public int format;
    public int width;
    public int height;
    public int strideY;
    public int strideU;
    public int strideV;
    public int rotate;
    public ByteBuffer byteBufferLocalVideoFrame;
    public long dataFrameY;
    public long dataFrameU;
    public long dataFrameV;
    public long extraData;
}
