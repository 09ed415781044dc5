package com.alivc.rtc.internal;

import java.nio.ByteOrder;

/**
 * Local audio stats. Big-endian like the sibling stats records; nine ints in the order they are
 * declared, then the long byte count last (as the siblings put their long last).
 */
public class LocalAudioStatsParcel extends ParcelReader {
    public int track;
    public int sampleRate;
    public int channelCount;
    public int sentBitrate;
    public int sentLoss;
    public int sentCount;
    public int targetEncodeBitrate;
    public int actualEncodeBitrate;
    public int rtt;
    public long sendBytes;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes, ByteOrder.BIG_ENDIAN);
        track = popInt();
        sampleRate = popInt();
        channelCount = popInt();
        sentBitrate = popInt();
        sentLoss = popInt();
        sentCount = popInt();
        targetEncodeBitrate = popInt();
        actualEncodeBitrate = popInt();
        rtt = popInt();
        sendBytes = popLong();
    }
}
