/*
 * Decodes a fixed-size stats record in big-endian order into public fields, reading thirteen ints,
 * one long, then two more ints in declaration order, 68 bytes in total.
 */
package com.alivc.rtc.internal;

import java.nio.ByteOrder;

public class BigEndianStatsParcel extends ParcelReader {
    public int version;
    public int flags;
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public int minBitrate;
    public int maxBitrate;
    public int codec;
    public int profile;
    public int level;
    public int gop;
    public int reserved;
    public long timestamp;
    public int sequence;
    public int checksum;

    @Override
    public void unmarshall(byte[] data) {
        // Big-endian here overrides the reader's little-endian default, so bytes 00 00 00 01 give
        // 1 rather than 16777216.
        super.unmarshall(data, ByteOrder.BIG_ENDIAN);
        version = popInt();
        flags = popInt();
        width = popInt();
        height = popInt();
        fps = popInt();
        bitrate = popInt();
        minBitrate = popInt();
        maxBitrate = popInt();
        codec = popInt();
        profile = popInt();
        level = popInt();
        gop = popInt();
        reserved = popInt();
        timestamp = popLong();
        sequence = popInt();
        checksum = popInt();
    }
}
