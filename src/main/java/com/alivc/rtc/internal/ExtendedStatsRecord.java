/*
 * Decodes a big-endian buffer into codec and stream settings, then derives ratio from the decoded
 * bitrate.
 */
package com.alivc.rtc.internal;

import java.nio.ByteOrder;

public class ExtendedStatsRecord extends ParcelReader {
    public long timestamp;
    public int codec;
    public int profile;
    public int level;
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public float ratio;
    public int keyInterval;
    public int bFrames;
    public int refFrames;
    public int channels;
    public String name;
    public int channelMask;
    public int sampleRate;

    @Override
    public void unmarshall(byte[] bytes) {
        // The fields are read in a fixed order that differs from their declaration order, with
        // timestamp last; the pops must match the writer's layout exactly.
        super.unmarshall(bytes, ByteOrder.BIG_ENDIAN);
        codec = popInt();
        profile = popInt();
        level = popInt();
        width = popInt();
        height = popInt();
        fps = popInt();
        bitrate = popInt();
        keyInterval = popInt();
        bFrames = popInt();
        refFrames = popInt();
        channels = popInt();
        name = popString32();
        channelMask = popInt();
        sampleRate = popInt();
        timestamp = popLong();

        // ratio is not read from the buffer; it is the int bitrate widened to float, so a bitrate
        // of 1500 gives 1500.0.
        ratio = bitrate;
    }
}
