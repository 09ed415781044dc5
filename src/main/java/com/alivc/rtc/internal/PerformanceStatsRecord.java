/*
 * Decodes a big-endian buffer of frame layout and timing fields, then derives ratio from two of
 * them.
 */
package com.alivc.rtc.internal;

import java.nio.ByteOrder;

public class PerformanceStatsRecord extends ParcelReader {
    public int denominator = 0;
    public int numerator = 0;
    public long duration;
    public float ratio;
    public String label;
    public int format;
    public int flags;
    public int colorRange;
    public int rotation;
    public int level;
    public int depth;
    public int stride;
    public int width;
    public int height;
    public int cropX = 0;
    public int cropY = 0;

    @Override
    public void unmarshall(byte[] bytes) {
        // Read order is width, height, stride, format, rotation, colorRange, cropX, cropY, label,
        // denominator, numerator, flags, level, depth, duration; the denominator comes before the
        // numerator.
        super.unmarshall(bytes, ByteOrder.BIG_ENDIAN);
        width = popInt();
        height = popInt();
        stride = popInt();
        format = popInt();
        rotation = popInt();
        colorRange = popInt();
        cropX = popInt();
        cropY = popInt();
        label = popString32();
        denominator = popInt();
        numerator = popInt();
        flags = popInt();
        level = popInt();
        depth = popInt();
        duration = popLong();

        // Float division, so numerator 30000 over denominator 1001 gives about 29.97; a zero
        // denominator yields Infinity, or NaN when both are 0, instead of throwing.
        ratio = (numerator / (float) denominator);
    }
}
